/*
 * Static helpers with no ordering between them: a zero check that throws NullPointerException,
 * fixed mappings from small integer codes to a boolean or to constant-style names, one float
 * formula, and string building through StringBuilder or StringBuffer. The only shared state is
 * appState, which updateAppState writes.
 */
package com.eldelor.wizsign.sdk;

import java.io.PrintStream;

import internal.DerParser;

public final class SdkHelpers {
  /**
   * Any nonzero value returns normally. Zero creates a NullPointerException, passes it to
   * DerParser.trimStackTrace along with DerParser's class name, and then throws it.
   */
  public static void throwIfZero(int value) {
    if (value == 0) {
      NullPointerException npe = new NullPointerException();
      DerParser.trimStackTrace(npe, DerParser.class.getName());
      throw npe;
    }
  }

  /**
   * Codes 1 to 3 give false and codes 4 and 5 give true. Any other code reaches `throw null`,
   * which throws a NullPointerException.
   */
  public static boolean flagForCode(int code) {
    switch (code) {
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return false;
      case 4:
        return true;
      case 5:
        return true;
      default:
        throw null;
    }
  }

  /**
   * For example, a=5, b=2, factor=3 and base=1 give (5-2)*3+1 = 10.
   */
  public static float scaleAndOffset(float a, float b, float factor, float base) {
    return (a - b) * factor + base;
  }

  /**
   * A String argument resolves to String.valueOf(Object), so a null s counts as "null". For
   * example, lengthPlus(null, 2) returns 4+2 = 6.
   */
  public static int lengthPlus(String s, int offset) {
    return offset + String.valueOf(s).length();
  }

  /**
   * This mutates the caller's builder and returns all of its contents, not just the exception
   * text.
   */
  public static String appendException(Exception e, StringBuilder sb) {
    sb.append(e.toString());
    return sb.toString();
  }

  /**
   * Delegates unchanged, so both methods append to the same builder in the same way.
   */
  public static String appendError(Exception e, StringBuilder sb) {
    return appendException(e, sb);
  }

  /** Last app state the host reported (1 = no activity started, 2 = one, 3 = more). */
  public static volatile int appState;

  public static void updateAppState(int state) {
    appState = state;
  }

  public static String concatBuffered(String a, String b) {
    StringBuffer sb = new StringBuffer();
    sb.append(a);
    sb.append(b);
    return sb.toString();
  }

  public static String appendAndGet(StringBuffer buf, int iteration, String prefix) {
    buf.append(iteration);
    buf.append(prefix);
    return buf.toString();
  }

  /**
   * The exception text is appended after whatever sb already holds, and the combined line is
   * printed.
   */
  public static void printException(Exception e, StringBuilder sb, PrintStream out) {
    sb.append(e.toString());
    out.println(sb.toString());
  }

  /**
   * Appends the four values with no separator; for example, 3, "a", "80" and "/x" add "3a80/x".
   */
  public static void appendAll(StringBuffer sb, int iteration, String prefix, String port, String path) {
    sb.append(iteration);
    sb.append(prefix);
    sb.append(port);
    sb.append(path);
  }

  public static String concatSimple(String a, String b) {
    return a + b;
  }

  /**
   * An unknown variant yields the four-letter text "null", not a null reference.
   */
  public static String backoffPolicyName(int variant) {
    switch (variant) {
      case 1:
        return "EXPONENTIAL";
      case 2:
        return "LINEAR";
      default:
        return "null";
    }
  }

  public static String workRequestTypeName(int variant) {
    switch (variant) {
      case 1:
        return "RUN_AS_NON_EXPEDITED_WORK_REQUEST";
      case 2:
        return "DROP_WORK_REQUEST";
      default:
        return "null";
    }
  }

  /**
   * Codes 1 to 8 map to the names in order; any other code gives the text "null".
   */
  public static String barrierTypeName(int direction) {
    switch (direction) {
      case 1:
        return "UNKNOWN";
      case 2:
        return "HORIZONTAL_DIMENSION";
      case 3:
        return "VERTICAL_DIMENSION";
      case 4:
        return "LEFT";
      case 5:
        return "RIGHT";
      case 6:
        return "TOP";
      case 7:
        return "BOTTOM";
      case 8:
        return "BASELINE";
      default:
        return "null";
    }
  }
}
