/*
 * Looks up string resources by id through the application context.
 */
package com.zalralor.helpers;

public class Keys
{
	
	public Keys()
	{
	}
	

	public static String get(int resId)
	{
		return App.get().getString(resId);
	}
	
	public static final long serialVersionUID = 1L;
	
}
