/*
 * Holds two kinds of public, mutable static data: a long set of int fields set by literal
 * initializers, some left without one and so 0, and int arrays that mix platform attribute ids
 * from android.R.attr with zero entries. Nothing in the class reads its own fields; other code
 * reads them directly. Because no field is final, each value is looked up at run time rather than
 * folded into callers, so an assignment made elsewhere is seen by every later reader. Array
 * entries keep their place: if an array is passed to Context.obtainStyledAttributes, index i of
 * the returned TypedArray matches entry i of the array, so inserting or reordering entries shifts
 * every index after it.
 */
package com.WellaVik.mVaccine.ipc;

public final class Styleables {
   /**
    * Same name as Constants.constA and LookupStrings.constA, which start at 0; this one starts at
    * 101.
    */
   public static int constA = 101;
   public static int constAB = 6;
   public static int constAC = 73;
   public static int constAa = 100;
   public static int constAb = 20;
   public static int constAc = 86;
   public static int constAd = 27;
   public static int constB = 4;
   public static int constBA = 66;
   public static int constBB = 9;
   public static int constBC = 14;
   public static int constBE = 3;
   public static int constBF = 12;
   /**
    * constBa, constBd and constBg all start at 2, and many other fields share a value too, so a
    * value alone cannot be mapped back to one field name.
    */
   public static int constBa = 2;
   public static int constBc = 19;
   public static int constBd = 2;
   public static int constBg = 2;
   public static int constC = 116;
   public static int constCA = 1;
   public static int constCB = 2;
   public static int constCC = 2;
   public static int constCD = 1;
   public static int constCa = 11;
   public static int constCb = 14;
   public static int constCc = 5;
   public static int constCd = 5;
   public static int constD = 104;
   public static int constDA = 1;
   public static int constDB = 7;
   public static int constDa = 20;
   public static int constDb = 5;
   public static int constDc = 7;
   public static int constDd = 45;
   /**
    * No initializer, so this holds Java's default 0 until other code assigns it; the same holds
    * for each field below declared without a value, such as constEb and constEd.
    */
   public static int constE;
   public static int constEA = 85;
   public static int constEB = 59;
   public static int constEC = 12;
   public static int constEa = 1;
   public static int constEb;
   public static int constEc = 11;
   public static int constEd;
   public static int constEg = 2;
   public static int constF = 17;
   public static int constFA = 13;
   public static int constFB = 4;
   public static int constFC = 5;
   public static int constFF = 25;
   public static int constFc = 7;
   public static int constFd = 42;
   public static int constG = 7;
   public static int constGA = 1;
   public static int constGB = 5;
   public static int constGC = 7;
   public static int constGa = 5;
   public static int constGb = 5;
   public static int constGc = 6;
   public static int constGd = 4;
   public static int constH = 16;
   public static int constHA = 2;
   public static int constHB = 102;
   public static int constHC = 1;
   public static int constHa = 13;
   public static int constHb;
   public static int constHc = 4;
   public static int constHd = 3;
   public static int constHf = 13;
   public static int constI = 3;
   public static int constIA = 18;
   public static int constIB;
   public static int constIC;
   public static int constIa = 8;
   public static int constIb = 8;
   public static int constIc = 15;
   public static int constId = 6;
   public static int constJ = 65;
   public static int constJA = 5;
   public static int constJB = 39;
   public static int constJC;
   public static int constJa = 1;
   public static int constJb = 6;
   public static int constJc = 1;
   public static int constJd = 10;
   public static int constK = 8;
   public static int constKA;
   public static int constKB;
   public static int constKC;
   public static int constKa = 7;
   public static int constKb = 14;
   public static int constKc = 98;
   public static int constL = 2;
   public static int constLB = 10;
   public static int constLC = 19;
   public static int constLD = 2;
   public static int constLa = 10;
   public static int constLb = 11;
   public static int constLc = 3;
   public static int constLd = 10;
   public static int constM = 8;
   public static int constMA = 1;
   public static int constMB = 76;
   public static int constMC = 5;
   public static int constMF = 1;
   public static int constMa = 2;
   public static int constMb = 7;
   public static int constMc = 67;
   public static int constMd = 28;
   public static int constMf;
   public static int constNA = 4;
   public static int constNB = 15;
   public static int constNC = 38;
   public static int constND;
   public static int constNF = 84;
   public static int constNa;
   public static int constNb = 5;
   public static int constNc = 3;
   public static int constO;
   public static int constOA = 5;
   public static int constOB = 2;
   public static int constOC;
   public static int constOa = 10;
   public static int constOb = 8;
   public static int constOc = 8;
   public static int constOd = 26;
   public static int constOf;
   public static int constP = 1;
   public static int constPA = 99;
   public static int constPB = 9;
   public static int constPC;
   public static int constPa = 1;
   public static int constPb = 22;
   public static int constPc = 1;
   public static int constPd;
   public static int constQ = 7;
   public static int constQA = 12;
   public static int constQC = 8;
   public static int constQa = 6;
   public static int constQb = 52;
   public static int constQc = 46;
   public static int constQe = 57;
   public static int constQf = 69;
   public static int constRA;
   public static int constRB = 21;
   public static int constRC = 7;
   public static int constRE = 9;
   public static int constRF = 60;
   public static int constRa = 87;
   public static int constRb = 2;
   public static int constRc = 106;
   public static int constRd = 6;
   public static int constS = 9;
   public static int constSA = 5;
   public static int constSB = 115;
   public static int constSC = 103;
   public static int constSa = 2;
   public static int constSb = 5;
   public static int constSc;
   public static int constSd = 4;
   public static int constSf = 70;
   public static int constT;
   public static int constTA = 9;
   public static int constTB = 3;
   public static int constTC = 3;
   public static int constTb = 7;
   public static int constTc = 12;
   public static int constTe;
   public static int constUA = 24;
   public static int constUB = 1;
   public static int constUC;
   public static int constUE = 2;
   public static int constUa;
   public static int constUb = 6;
   public static int constUc = 3;
   public static int constUe = 96;
   public static int constV = 14;
   public static int constVB = 9;
   public static int constVC = 11;
   public static int constVF = 1;
   public static int constVa = 40;
   public static int constVb = 2;
   public static int constVc;
   public static int constVd = 5;
   public static int constVe = 3;
   public static int constVf = 10;
   public static int constW = 44;
   public static int constWB = 6;
   public static int constWC = 4;
   public static int constWa;
   public static int constWb = 5;
   public static int constWc = 3;
   public static int constWd = 4;
   public static int constX = 74;
   public static int constXA = 3;
   public static int constXC;
   public static int constXE = 112;
   public static int constXa = 1;
   public static int constXb = 1;
   public static int constY = 18;
   public static int constYA = 4;
   public static int constYB;
   public static int constYD = 114;
   public static int constYE;
   public static int constYa = 36;
   public static int constYb = 5;
   public static int constYd = 8;
   public static int constZ = 97;
   public static int constZA = 8;
   public static int constZB = 4;
   public static int constZC = 110;
   public static int constZa = 2;
   public static int constZb = 35;
   public static int constZc = 2;
   public static int consta = 14;
   public static int constaA = 1;
   public static int constaB = 15;
   public static int constaC = 7;
   public static int constaa = 4;
   public static int constab = 17;
   public static int constac = 5;
   public static int constad = 3;
   /**
    * Starts at 4 here, while the constIdentifier fields in Constants and LookupStrings start at 0.
    */
   public static int constIdentifier = 4;
   public static int constbA = 8;
   public static int constbB = 1;
   public static int constbC = 82;
   public static int constbE = 11;
   public static int constbF = 6;
   public static int constba = 2;
   public static int constbb = 4;
   public static int constbd = 15;
   public static int constc = 5;
   public static int constcB = 2;
   public static int constcC = 1;
   public static int constcE = 23;
   public static int constca = 10;
   public static int constcb = 6;
   public static int constcc = 2;
   public static int constcd = 72;
   public static int constdA = 12;
   public static int constdB = 7;
   public static int constdC = 2;
   public static int constdD = 94;
   public static int constda = 105;
   public static int constdb = 6;
   public static int constdc = 13;
   public static int constdd = 2;
   public static int conste = 79;
   public static int consteA = 3;
   public static int consteB = 90;
   public static int consteC = 3;
   public static int constea = 18;
   public static int consteb = 3;
   public static int constec = 9;
   /**
    * Declared among the conste fields rather than the constz ones; its position has no effect on
    * its value, since each initializer is a plain literal.
    */
   public static int constzd = 120;
   public static int constf = 1;
   public static int constfA = 54;
   public static int constfB = 1;
   public static int constfC = 4;
   public static int constfa = 25;
   public static int constfb = 1;
   public static int constfc = 26;
   public static int constg = 2;
   public static int constgA = 71;
   public static int constgB;
   public static int constgC = 16;
   public static int constga = 10;
   public static int constgb = 37;
   public static int constgc = 2;
   public static int constgd = 34;
   public static int constgf = 11;
   public static int consth = 21;
   public static int consthA = 48;
   public static int consthB = 6;
   public static int consthC = 4;
   public static int constha = 4;
   public static int consthb = 55;
   public static int consthc = 9;
   public static int consthd;
   public static int consthg = 1;
   public static int consti = 43;
   public static int constiA = 31;
   public static int constiF = 1;
   public static int constic;
   public static int constid = 113;
   public static int constig = 15;
   public static int constj;
   public static int constjA = 11;
   public static int constja = 3;
   public static int constjb = 11;
   public static int constjc = 5;
   public static int constjd = 88;
   public static int constjf;
   public static int constk = 13;
   public static int constkA = 22;
   public static int constkB = 23;
   public static int constkE;
   public static int constkb = 3;
   public static int constkc = 13;
   public static int constkd = 89;
   public static int constl;
   public static int constlA = 2;
   public static int constlB = 75;
   public static int constlC = 1;
   public static int constlE = 20;
   public static int constlF = 16;
   public static int constla;
   public static int constlb = 16;
   public static int constlc = 3;
   public static int constld = 6;
   public static int constle = 19;
   public static int constm;
   public static int constmA = 51;
   public static int constmB = 3;
   public static int constmC = 119;
   public static int constmE = 19;
   public static int constma;
   public static int constmb;
   public static int constmc = 9;
   public static int constmd = 28;
   public static int constmg = 3;
   public static int constn = 4;
   public static int constnA = 6;
   public static int constnB = 4;
   public static int constnC = 3;
   public static int constnE = 56;
   public static int constna = 17;
   public static int constnb = 26;
   public static int constnc = 118;
   public static int constnd = 22;
   public static int consto = 4;
   public static int constoA = 80;
   public static int constoB = 6;
   public static int constoC = 29;
   public static int constoD = 1;
   public static int constoa = 41;
   public static int constob = 32;
   public static int constoc = 64;
   public static int constod = 63;
   public static int constp = 3;
   public static int constpA = 1;
   public static int constpB = 107;
   public static int constpa = 111;
   public static int constpb = 91;
   public static int constpc = 17;
   public static int constpe = 3;
   public static int constq = 1;
   public static int constqA = 117;
   public static int constqB = 12;
   public static int constqC = 1;
   public static int constqE = 2;
   public static int constqF = 4;
   public static int constqa = 3;
   public static int constqb = 93;
   public static int constqd = 68;
   public static int constr = 30;
   public static int constrA = 109;
   public static int constrB = 2;
   public static int constrC = 3;
   public static int constra = 7;
   public static int constrc = 61;
   public static int constrd = 33;
   public static int constrf = 1;
   public static int consts = 4;
   public static int constsA = 4;
   public static int constsB = 27;
   public static int constsC = 23;
   public static int constsD = 1;
   public static int constsa = 18;
   public static int constsb;
   public static int constsc = 1;
   public static int constsd = 2;
   public static int constt = 10;
   public static int consttA;
   public static int consttB = 25;
   public static int consttC = 7;
   public static int consttD = 53;
   public static int consttE = 50;
   public static int constta = 24;
   public static int consttb = 1;
   public static int consttc = 6;
   public static int constuA = 49;
   public static int constuB = 92;
   public static int constuC = 9;
   public static int constuD = 8;
   public static int constuE = 1;
   public static int constuF = 16;
   public static int constua = 9;
   public static int constub = 1;
   public static int constuc = 81;
   public static int constuf = 2;
   public static int constv = 12;
   public static int constvA = 3;
   public static int constvB = 2;
   public static int constvC = 83;
   public static int constvE = 3;
   public static int constvF = 108;
   public static int constva = 21;
   public static int constvb = 2;
   public static int constvc = 62;
   public static int constw = 3;
   public static int constwA = 77;
   public static int constwB;
   public static int constwC = 5;
   public static int constwD = 5;
   public static int constwa = 1;
   public static int constwb = 12;
   public static int constwc = 24;
   public static int constwe = 21;
   public static int constx = 28;
   public static int constxA = 4;
   public static int constxB = 8;
   public static int constxC = 5;
   public static int constxE = 27;
   public static int constxa = 7;
   public static int constxb;
   public static int constxc = 78;
   public static int constxd = 1;
   public static int consty = 58;
   public static int constyA = 10;
   public static int constyB = 6;
   public static int constyC = 4;
   public static int constyF = 8;
   public static int constya = 22;
   public static int constyb = 95;
   public static int constyc = 20;
   public static int constz;
   public static int constzA = 2;
   public static int constzB = 1;
   public static int constzC = 11;
   public static int constzF = 1;
   public static int constza = 13;
   public static int constzb = 47;
   public static int constzc = 2;
   public static int constzf = 6;
   /**
    * Holds only zero entries and no platform attribute ids. Arrays here are public and not final,
    * so other code may replace the whole array or overwrite single elements, and every reader of
    * the field sees the change.
    */
   public static int[] styleableFb = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * One entry, the platform layout_gravity id; the same id also opens styleablecA and
    * styleableQd.
    */
   public static int[] styleableiB = new int[]{android.R.attr.layout_gravity};
   /**
    * One entry, the platform minWidth id.
    */
   public static int[] styleableR = new int[]{android.R.attr.minWidth};
   /**
    * Length 0: a loop over it runs no times, and reading any index throws
    * ArrayIndexOutOfBoundsException.
    */
   public static int[] styleabletd = new int[0];
   /**
    * Six entries, each zero.
    */
   public static int[] styleabled = new int[]{0, 0, 0, 0, 0, 0};
   /**
    * Two zero entries; styleableZf, styleableb and styleableu have the same contents but are
    * separate arrays.
    */
   public static int[] styleablepC = new int[]{0, 0};
   /**
    * Eight entries: the platform layout id at index 0, then seven zeros.
    */
   public static int[] styleablekC = new int[]{android.R.attr.layout, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Six platform ids; styleableU holds the same ids in the same order, yet they are different
    * array objects, so writing an element of one leaves the other unchanged.
    */
   public static int[] styleableTa = new int[]{android.R.attr.constantSize, android.R.attr.dither, android.R.attr.enterFadeDuration,
         android.R.attr.exitFadeDuration, android.R.attr.variablePadding, android.R.attr.visible};
   /**
    * Two entries, drawable at index 0 and id at index 1.
    */
   public static int[] styleablejD = new int[]{android.R.attr.drawable, android.R.attr.id};
   /**
    * Four platform ids, drawable, fromId, reversible and toId, at indices 0 to 3.
    */
   public static int[] styleablerb = new int[]{android.R.attr.drawable, android.R.attr.fromId, android.R.attr.reversible,
         android.R.attr.toId};
   /**
    * The platform src id at index 0, then three zeros.
    */
   public static int[] styleablefd = new int[]{android.R.attr.src, 0, 0, 0};
   /**
    * The platform thumb id at index 0, then three zeros; styleableKd also holds thumb, but at
    * index 2.
    */
   public static int[] styleableqc = new int[]{android.R.attr.thumb, 0, 0, 0};
   /**
    * Seven platform ids with no zeros, textAppearance last at index 6; styleablejC puts
    * textAppearance at index 0 instead.
    */
   public static int[] styleableDC = new int[]{android.R.attr.drawableBottom, android.R.attr.drawableEnd, android.R.attr.drawableLeft,
         android.R.attr.drawableRight, android.R.attr.drawableStart, android.R.attr.drawableTop,
         android.R.attr.textAppearance};
   /**
    * Eleven entries: textAppearance at index 0 and the remaining ten zero.
    */
   public static int[] styleablejC = new int[]{android.R.attr.textAppearance, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Mostly zeros; its only platform ids are windowAnimationStyle and windowIsFloating, side by
    * side deep inside the array, so reading them by index depends on the exact number of zeros
    * placed before them.
    */
   public static int[] styleablebc = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, android.R.attr.windowAnimationStyle, android.R.attr.windowIsFloating, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0};
   /**
    * A single zero entry; styleablejB has the same contents.
    */
   public static int[] styleableib = new int[]{0};
   public static int[] styleableZf = new int[]{0, 0};
   /**
    * Three entries with the zero first: alpha sits at index 1 and color at index 2, so an index
    * that assumes platform ids come first would be off by one.
    */
   public static int[] styleableDD = new int[]{0, android.R.attr.alpha, android.R.attr.color};
   /**
    * button at index 0, followed by two zeros.
    */
   public static int[] styleableAA = new int[]{android.R.attr.button, 0, 0};
   public static int[] styleableb = new int[]{0, 0};
   /**
    * Seven entries: layout_gravity at index 0 and six zeros.
    */
   public static int[] styleablecA = new int[]{android.R.attr.layout_gravity, 0, 0, 0, 0, 0, 0};
   /**
    * Eight zero entries.
    */
   public static int[] styleableLA = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Seven zero entries.
    */
   public static int[] styleableFa = new int[]{0, 0, 0, 0, 0, 0, 0};
   /**
    * Ten entries: five font platform ids at indices 0 to 4, then five zeros.
    */
   public static int[] styleableVA = new int[]{android.R.attr.font, android.R.attr.fontStyle, android.R.attr.fontVariationSettings,
         android.R.attr.fontWeight, android.R.attr.ttcIndex, 0, 0, 0, 0, 0};
   /**
    * Twelve platform ids, from centerColor at index 0 to type at index 11, with no zero entries.
    */
   public static int[] styleablepd = new int[]{android.R.attr.centerColor, android.R.attr.centerX, android.R.attr.centerY,
         android.R.attr.endColor, android.R.attr.endX, android.R.attr.endY, android.R.attr.gradientRadius,
         android.R.attr.startColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.tileMode,
         android.R.attr.type};
   /**
    * color at index 0 and offset at index 1; color also appears at index 2 of styleableDD.
    */
   public static int[] styleablerD = new int[]{android.R.attr.color, android.R.attr.offset};
   /**
    * Nine entries: five platform ids from baselineAligned to weightSum, then four zeros.
    */
   public static int[] styleableWA = new int[]{android.R.attr.baselineAligned, android.R.attr.baselineAlignedChildIndex,
         android.R.attr.gravity, android.R.attr.orientation, android.R.attr.weightSum, 0, 0, 0, 0};
   /**
    * Four platform ids: layout_gravity, layout_height, layout_weight and layout_width.
    */
   public static int[] styleableQd = new int[]{android.R.attr.layout_gravity, android.R.attr.layout_height, android.R.attr.layout_weight,
         android.R.attr.layout_width};
   /**
    * Two entries, the horizontal drop-down offset id then the vertical one.
    */
   public static int[] styleablenf = new int[]{android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
   /**
    * Six platform ids; enabled, id, menuCategory, orderInCategory and visible recur in styleableka
    * at other indices.
    */
   public static int[] styleableNd = new int[]{android.R.attr.checkableBehavior, android.R.attr.enabled, android.R.attr.id,
         android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.visible};
   /**
    * Twenty-three entries: four zeros first, so alphabeticShortcut is at index 4 and visible at
    * index 16, followed by six more zeros.
    */
   public static int[] styleableka = new int[]{0, 0, 0, 0, android.R.attr.alphabeticShortcut, android.R.attr.checkable,
         android.R.attr.checked, android.R.attr.enabled, android.R.attr.icon, android.R.attr.id,
         android.R.attr.menuCategory, android.R.attr.numericShortcut, android.R.attr.onClick,
         android.R.attr.orderInCategory, android.R.attr.title, android.R.attr.titleCondensed, android.R.attr.visible,
         0, 0, 0, 0, 0, 0};
   /**
    * Seven platform ids, ending with windowAnimationStyle at index 6, then two zeros.
    */
   public static int[] styleableN = new int[]{android.R.attr.headerBackground, android.R.attr.horizontalDivider,
         android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha, android.R.attr.itemTextAppearance,
         android.R.attr.verticalDivider, android.R.attr.windowAnimationStyle, 0, 0};
   /**
    * popupAnimationStyle and popupBackground, then one zero; popupBackground is also index 2 of
    * styleableiC.
    */
   public static int[] styleableBb = new int[]{android.R.attr.popupAnimationStyle, android.R.attr.popupBackground, 0};
   public static int[] styleablejB = new int[]{0};
   /**
    * Holds only zero entries, more of them than styleableLA or styleableFa.
    */
   public static int[] styleableQB = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static int[] styleableu = new int[]{0, 0};
   /**
    * Four platform ids, focusable, imeOptions, inputType and maxWidth, at indices 0 to 3, followed
    * by zeros.
    */
   public static int[] styleableXc = new int[]{android.R.attr.focusable, android.R.attr.imeOptions, android.R.attr.inputType,
         android.R.attr.maxWidth, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Five entries: four platform ids and a trailing zero at index 4.
    */
   public static int[] styleableiC = new int[]{android.R.attr.dropDownWidth, android.R.attr.entries, android.R.attr.popupBackground,
         android.R.attr.prompt, 0};
   /**
    * Same ids and order as styleableTa, but a separate array object.
    */
   public static int[] styleableU = new int[]{android.R.attr.constantSize, android.R.attr.dither, android.R.attr.enterFadeDuration,
         android.R.attr.exitFadeDuration, android.R.attr.variablePadding, android.R.attr.visible};
   /**
    * One entry, the drawable id, which also opens styleablejD and styleablerb.
    */
   public static int[] styleableia = new int[]{android.R.attr.drawable};
   /**
    * Fourteen entries: textOff, textOn and thumb at indices 0 to 2, then eleven zeros.
    */
   public static int[] styleableKd = new int[]{android.R.attr.textOff, android.R.attr.textOn, android.R.attr.thumb, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0};
   /**
    * Thirteen entries: eleven text and font platform ids from fontFamily to typeface, then two
    * zeros.
    */
   public static int[] styleableXB = new int[]{android.R.attr.fontFamily, android.R.attr.shadowColor, android.R.attr.shadowDx,
         android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.textColor,
         android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.textSize,
         android.R.attr.textStyle, android.R.attr.typeface, 0, 0};
   /**
    * gravity and minHeight at indices 0 and 1, followed by a long run of zeros.
    */
   public static int[] styleableYC = new int[]{android.R.attr.gravity, android.R.attr.minHeight, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * focusable and theme at indices 0 and 1, then three zeros; focusable is also index 0 of
    * styleableXc.
    */
   public static int[] styleableYc = new int[]{android.R.attr.focusable, android.R.attr.theme, 0, 0, 0};
   /**
    * background at index 0, then two zeros.
    */
   public static int[] styleablejE = new int[]{android.R.attr.background, 0, 0};
   /**
    * Three platform ids with no zeros: id, inflatedId and layout.
    */
   public static int[] styleableff = new int[]{android.R.attr.id, android.R.attr.inflatedId, android.R.attr.layout};

   /**
    * Private and empty, so no instance is made; the static initializers above run once, when the
    * class is first used.
    */
   private Styleables() {
   }
}
