/*
 * A text check paired with a description, which SettingsActivity shows after a refused entry.
 */
package com.evvera.android.utils;

public interface Validator {

	boolean isValid(String text);

	String getDescription();
}
