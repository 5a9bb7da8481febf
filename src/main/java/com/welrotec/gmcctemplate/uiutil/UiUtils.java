package com.welrotec.gmcctemplate.uiutil;

/**
 * A utility class to share functions among UI classes
 * 
 */

public class UiUtils {

	/**
	 * Checks the validity of the color string
	 * @param color
	 * @return true if the color is well formatted, false otherwise (a string instead of a color)
	 */
    public static boolean checkColorValidity(String color) {
        // Length is checked on the trimmed string but the pattern on the raw one, so "FF0000"
        // passes while " FF0000" fails.
        return color != null && !color.trim().isEmpty() && (color.trim().length() == 6 || color.trim().length() == 8) && color.matches("[a-fA-F0-9]+");
    }
}
