/*
 * Accepts text only when it parses as an int within min and max inclusive, and describes that
 * range in words.
 */
package com.evvera.android.utils;

import java.util.Locale;

public class RangeValidator implements Validator {

	private int min, max;
	
	public RangeValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	@Override
	public boolean isValid(String text) {
		try {
			// With min 1 and max 10, "10" passes, while "11", "abc" or an empty string fail, the
			// last two through NumberFormatException.
			int val = Integer.parseInt(text);
			return val >= min && val <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String getDescription() {
		return String.format(Locale.US, "must be a number between %d and %d", min, max);
	}
}
