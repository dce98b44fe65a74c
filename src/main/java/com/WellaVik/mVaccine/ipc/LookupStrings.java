/*
 * Twelve public static int fields with no initializers, each 0 until assigned elsewhere; the
 * private constructor blocks instances.
 */
package com.WellaVik.mVaccine.ipc;

public final class LookupStrings {
   public static int consta;
   public static int constm;
   public static int constj;
   public static int constA;
   public static int constl;
   public static int constH;
   public static int constK;
   public static int constf;
   public static int constM;
   public static int constc;
   public static int consth;
   public static int constIdentifier;

   private LookupStrings() {
   }
}
