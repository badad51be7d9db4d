/*
 * Forwards error and info messages to Android's Log under a default or given tag, dropping calls
 * with a null tag or message and suppressing all output unless currentStage is 0.
 */
package com.sellavo.library.util;

import android.util.Log;

public class LogUtil {

	private static String logTag = LogUtil.class.getName();
	
	/**
	 * Public and mutable: setting any value other than 0 silences both levels for every caller.
	 */
	public static int currentStage = 0 ;

	public static void error(String msg){
		error(logTag, msg);
	}

	public static void error(String logTag,String msg){
		if(logTag==null||msg==null){
			return ;
		}
		switch (currentStage) {
		case 0:
			Log.e(logTag, msg);
			break;

		default:
			break;
		}

	}

	public static void info(String msg){
		info(logTag, msg);
	}

	public static void info(String logTag,String msg){

		if(logTag==null||msg==null){
			return ;
		}
		switch (currentStage) {
		case 0:
			Log.i(logTag, msg);
			break;

		default:
			break;
		}
	}

}
