/*
 * Declares a flat set of public static int fields with no initializers, so each starts at 0 and
 * stays 0 until code outside this class assigns it. No field is final, so callers read the current
 * value at run time instead of a copy fixed when they were compiled, and any writer changes what
 * every later reader sees. The class has no methods, and its private constructor stops instances
 * from being made, so the fields are only reached through the class name.
 */
package com.WellaVik.mVaccine.ipc;

public final class Constants {
   /**
    * Shares its name with Styleables.constA, which starts at 101, and with LookupStrings.constA;
    * the three are separate fields, so the class prefix decides which value a caller gets.
    */
   public static int constA;
   public static int constM;
   public static int constB;
   public static int constC;
   public static int constS;
   public static int constD;
   public static int constE;
   public static int constF;
   public static int constG;
   public static int constH;
   public static int constI;
   public static int constJ;
   public static int constK;
   public static int constL;
   public static int constN;
   public static int constO;
   public static int constP;
   public static int constQ;
   public static int constR;
   public static int constT;
   public static int constU;
   public static int constV;
   public static int constW;
   public static int constX;
   public static int constY;
   public static int constZ;
   public static int consta;
   public static int constb;
   public static int constc;
   public static int constd;
   public static int conste;
   public static int constf;
   public static int constg;
   public static int consth;
   public static int consti;
   public static int constj;
   public static int constk;
   public static int constl;
   public static int constm;
   public static int constn;
   public static int consto;
   public static int constp;
   public static int constq;
   public static int constr;
   public static int consts;
   public static int constt;
   public static int constu;
   public static int constv;
   public static int constw;
   public static int constx;
   public static int consty;
   public static int constz;
   /**
    * constid here starts at 0 while Styleables.constid starts at 113, so equal names across these
    * classes do not mean equal values.
    */
   public static int constid;
   public static int constcd;
   public static int constIdentifier;
   public static int constAd;
   public static int constaa;
   public static int constAa;
   public static int constba;
   public static int constBa;
   public static int constca;
   public static int constCa;
   public static int constda;
   public static int constDa;
   public static int constea;
   public static int constEa;
   public static int constfa;
   public static int constFa;
   public static int constga;
   public static int constGa;
   public static int constha;
   public static int constHa;
   public static int constia;
   public static int constIa;
   public static int constja;
   public static int constJa;
   public static int constka;
   public static int constKa;
   public static int constla;
   public static int constLa;
   public static int constma;
   public static int constMa;
   public static int constMB;
   public static int constna;
   public static int constNa;
   public static int constoa;
   public static int constOa;
   public static int constpa;
   public static int constPa;
   public static int constqa;
   public static int constQa;
   public static int constra;
   public static int constRa;
   public static int constsa;
   public static int constSa;
   public static int constta;
   public static int constTa;
   public static int constua;
   public static int constUa;
   public static int constva;
   public static int constVa;
   public static int constwa;
   public static int constWa;
   public static int constxa;
   public static int constXa;
   public static int constya;
   public static int constYa;
   public static int constZa;
   public static int constza;
   public static int constVB;

   /**
    * Private and empty, so no instance can be made; every member is static.
    */
   private Constants() {
   }
}
