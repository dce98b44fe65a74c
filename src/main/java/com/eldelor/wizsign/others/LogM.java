/*
 * Forwards tagged messages to android.util.Log at debug, error, warning or info level, but only
 * while IS_DEBUG is true; it starts false.
 */
package com.eldelor.wizsign.others;

import android.util.Log;

public class LogM
{		
	private static boolean IS_DEBUG = false;
	
	public static boolean isDebug()
	{
		return IS_DEBUG;
	}
	
	public static void d(String TAG, String msg)
	{		
		if (IS_DEBUG) Log.d(TAG, msg);
	}
	
	public static void e(String TAG, String msg)
	{		
		if (IS_DEBUG) Log.e(TAG, msg);
	}
	
	public static void w(String TAG, String msg)
	{		
		if (IS_DEBUG) Log.w(TAG, msg);
	}
	
	public static void i(String TAG, String msg)
	{		
		if (IS_DEBUG) Log.i(TAG, msg);
	}
}
