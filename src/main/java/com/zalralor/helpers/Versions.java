package com.zalralor.helpers;

import android.os.Build;

import java.util.regex.Pattern;

public class Versions {
	public static final String TAG = Versions.class.getName();
	
	/**
	 * Will return true if version < compare
	 * 
	 * @param version
	 * @param compare
	 * @return
	 */
	public static boolean compareVersion(String version, String compare) {
		// Each dot part is right-aligned to width 4 so string order follows numeric order. "1.10"
		// becomes "   1  10" and "1.9" becomes "   1   9", so 1.9 is lower. With equal leading
		// parts, "1.0" sorts before "1.0.0".
		String v1 = normalisedVersion(version, ".", 4);
		String v2 = normalisedVersion(compare, ".", 4);
		return v1.compareTo(v2) < 0;
	}//-- end method compareVersion() --//
	
	
	public static String normalisedVersion(String version, String sep, int maxWidth) {
	    // LITERAL keeps "." from acting as a regex wildcard.
	    String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	    StringBuilder sb = new StringBuilder();
	    
	    for (String s : split) {
	        // %4s pads on the left and does not shorten parts that are already longer than four
	        // characters.
	        sb.append(String.format("%" + maxWidth + 's', s));
	    }//-- end for --//	    
	    return sb.toString();
	}//-- end method normalisedVersion() --//		
	
	
	public static int get() {
		return Build.VERSION.SDK_INT;
	}//-- end method get() --//
	

	/**
	 * Convenience method for detecting if devices runs pre-honeycomb
	 * @return
	 */
	public static boolean preHoneycomb() {
		return get() < Build.VERSION_CODES.HONEYCOMB;
	}//-- end method preHoneycomb() --//

	
	/**
	 * Convenience method for detecting if devices runs pre-kitkat
	 * @return
	 */
	public static boolean preKitKat() {
		return get() < Build.VERSION_CODES.KITKAT;
	}//-- end method preKitKat() --//	
	
}//-- end class Versions --//
