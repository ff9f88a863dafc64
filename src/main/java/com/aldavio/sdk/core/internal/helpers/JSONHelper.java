/*
 * Checks and parses JSON text, turning a date string such as "/Date(1234567890000+0100)/" into its
 * millisecond value with the offset dropped.
 */
package com.aldavio.sdk.core.internal.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSONHelper {
    /**
     * Only the outer brackets are checked, so "{oops}" passes; a null argument throws
     * NullPointerException from trim().
     */
    public static boolean looksLikeJSON(String jsonString) {
        String jsonStringTrimmed = jsonString.trim();
        return (jsonStringTrimmed.startsWith("{") && jsonStringTrimmed.endsWith("}")) || (jsonStringTrimmed.startsWith("[") && jsonStringTrimmed.endsWith("]"));
    }
    
    public static final long parseJsonDate(String jsonValue) {
        // Searching from two past '(' skips a leading minus of a negative timestamp, as in
        // "/Date(-100-0500)/".
        int rawOffsetSign = jsonValue.indexOf('-', jsonValue.indexOf('(') + 2);

        if (rawOffsetSign <= 0) {
            rawOffsetSign = jsonValue.indexOf('+');
        }

        String jsonValueReformatted = null;

        if (rawOffsetSign > 0) {
            //There is a timezone - remove it - we will assume the date is in UTC
            jsonValueReformatted = jsonValue.substring(0, rawOffsetSign) + jsonValue.substring(rawOffsetSign + 5);
        }
        else {
            jsonValueReformatted = jsonValue;
        }

        Pattern pattern = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");
        Matcher matcher = pattern.matcher(jsonValueReformatted);
        String result = matcher.replaceAll("$2");

        // Throws NumberFormatException when the pattern did not match and non-digits remain.
        return Long.parseLong(result);
    }

    
}
