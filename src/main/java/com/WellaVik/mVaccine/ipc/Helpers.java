/*
 * Non-instantiable class with no fields or methods, only its private constructor.
 */
package com.WellaVik.mVaccine.ipc;

public final class Helpers {
   private Helpers() {
   }
}
