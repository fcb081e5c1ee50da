/*
 * Static wrappers around android.util.Log that forward each call only while the shared debug flag
 * is true, and otherwise return 0.
 */
package com.telrorix.android;

import android.util.Log;

public class LogUtils {
	//the debug flag
	public static boolean debug = true;
	
	public static int e(String tag, String msg) {
		if(debug) {
			return Log.e(tag, msg);
		}
		
		// With logging off, callers get 0 instead of Log's return value.
		return 0;
	}
	
	public static int e(String tag, String msg, Throwable throwable) {
		if(debug) {
			return Log.e(tag, msg, throwable);
		}
		
		return 0;
	}
	
	public static int v(String tag, String msg) {
		return debug ? Log.v(tag, msg) : 0;
	}
	
	public static int i(String tag, String msg) {
		return debug ? Log.i(tag, msg) : 0;
	}
	
	public static int d(String tag, String msg) {
		return debug ? Log.d(tag, msg) : 0;
	}
	
	
	public static int w(String tag, String msg) {
		return debug ? Log.w(tag, msg) : 0;
	}
	
	public static int w(String tag, String msg, Throwable throwable) {
		if(debug) {
			return Log.w(tag, msg, throwable);
		}
		
		return 0;
	}
}
