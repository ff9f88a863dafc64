package com.zalralor.helpers;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	public static final String TAG = Validator.class.getName();
	
	/**
	 * Checks if Email Addres is Valid or Not.
	 *
	 * @param email
	 * @return
	 */
	public static boolean validateEmailAddress(String email) {
		if (Utils.isEmpty(email)) return false;
		
		boolean isValid = false;

		// matches() needs the whole string to fit, and the final part must be lowercase letters
		// only, so ".COM" fails.
		Pattern emailP = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = emailP.matcher(email);
		isValid = matcher.matches();

		// lastToken ends up as the text after the final dot. It is null only when the string holds
		// nothing but dots.
		String lastToken = null;
		StringTokenizer stTokenizer = new StringTokenizer(email,".");
		
		while (stTokenizer.hasMoreTokens()){
			lastToken = stTokenizer.nextToken();
		}//-- end while --//		
		
		// the last dot-separated part must have at least two characters
		return (isValid && lastToken != null
				&& lastToken.length() >= 2 && ((email.length() - 1) != lastToken.length()));
	}//-- end method validateEmailAddress() --//

	
	/**
	 * Returns whether the given birth date makes the user at least minValid years old
	 * @param year
	 * @param day
	 * @param month
	 * @param minValid
	 * @return
	 */
	public static boolean validateAge(int year, int day, int month, int minValid) {
		// month is zero-based, matching Calendar.MONTH, and day is compared against Calendar.DATE.
		if(minValid <= 0 || month < 0) return false;
		
		Calendar today = Calendar.getInstance();
		//get current date
		int currentYear = today.get(Calendar.YEAR);
		int currentMonth = today.get(Calendar.MONTH);
		int currentDay = today.get(Calendar.DATE);

		// More than minValid calendar years between the birth year and now is enough. In exactly
		// minValid years, month and day decide, and the birthday itself counts.
		boolean valid = minValid < (currentYear - year);
		if (valid) return true;
		
		if (minValid == currentYear - year) {
			if (month < currentMonth) {
				return true;
			} else if (currentMonth == month) {
				return day <= currentDay;
			} else {
				return false;
			}//-- end else --//
		} else {
			return false;
		}//-- end else --//
		
	}//-- end method validateAge() --//

	
}//-- end class Validator --//
