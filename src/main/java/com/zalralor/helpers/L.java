/*
 * Gates android.util.Log calls behind two static switches. Nothing is written unless isLogEnabled
 * is true, and a call passes only when logLevel is at or below that call's priority (VERBOSE <
 * DEBUG < INFO < WARN < ERROR).
 */
package com.zalralor.helpers;

import android.util.Log;

public class L {
	
	/**
	 * Off by default, so every call here does nothing until something sets this to true.
	 */
	public static boolean isLogEnabled = false;
	/**
	 * The minimum priority that gets written. For example, Log.WARN lets w and e through and drops
	 * v, d and i.
	 */
	public static int logLevel = Log.VERBOSE;
	
	public static void v(String tag, String msg){
		// A null message is dropped before the gate is checked, and every overload that takes a
		// message does the same.
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.VERBOSE){
			Log.v(tag, msg);
		}		
	}
	
	public static void d(String tag, String msg){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.DEBUG){
			Log.d(tag, msg);
		}		
	}
	
	public static void i(String tag, String msg){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.INFO){
			Log.i(tag, msg);
		}		
	}
	
	public static void w(String tag, String msg){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.WARN){
			Log.w(tag, msg);
		}		
	}
	
	public static void e(String tag, String msg){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.ERROR){
			Log.e(tag, msg);
		}		
	}
	
	/**
	 * This overload has no message to check, so only the enable flag and level gate apply.
	 */
	public static void w(String tag, Throwable tr){
		if(isLogEnabled && logLevel <= Log.WARN){
			Log.w(tag, tr);
		}		
	}
	
	public static void v(String tag, String msg, Throwable tr){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.VERBOSE){
			Log.v(tag, msg, tr);
		}		
	}
	
	public static void d(String tag, String msg, Throwable tr){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.DEBUG){
			Log.d(tag, msg, tr);
		}		
	}
	
	public static void i(String tag, String msg, Throwable tr){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.INFO){
			Log.i(tag, msg, tr);
		}		
	}
	
	public static void w(String tag, String msg, Throwable tr){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.WARN){
			Log.w(tag, msg, tr);
		}		
	}
	
	public static void e(String tag, String msg, Throwable tr){
		if(msg == null)
			return;
		if(isLogEnabled && logLevel <= Log.ERROR){
			Log.e(tag, msg, tr);
		}		
	}
}
