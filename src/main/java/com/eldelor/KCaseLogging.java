/*
 * Writes toolkit log messages to standard error unless the static enable flag is false; a
 * Throwable prints its stack trace instead of its text.
 */
package com.eldelor;

/**
 * 툴킷 로그 출력 (표준 에러로)
 */
public class KCaseLogging
{
	public static boolean enable = true;

	public static void print(Object msg)
	{
		if (!enable) return;
		if (msg instanceof Throwable)
			((Throwable) msg).printStackTrace();
		else
			System.err.print(msg);
	}

	public static void println(Object msg)
	{
		if (!enable) return;
		if (msg instanceof Throwable)
			((Throwable) msg).printStackTrace();
		else
			System.err.println(msg);
	}
}
