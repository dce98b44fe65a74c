/*
 * Holder of seven static int fields shared as process-wide mutable state; the private constructor
 * prevents instantiation.
 */
package com.WellaVik.mVaccine.ipc;

public final class ScanFlags {
	
	private ScanFlags() {};
	
	public static int flag1;
	public static int flag2;
	public static int flag3;
	public static int flag4;
	public static int flag5;
	public static int flag6;
	public static int flag7;
}
