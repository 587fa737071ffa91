/*
 * Returns a copy of the string in which the first character, and each character that follows one
 * of the five listed separator codes, is upper-cased; all other characters are lower-cased.
 */
package com.torrarex.fomobility.pestdetection.util;

public class StringUtils {

    public static String toTitleCase(String str) {

        // A null argument is not checked and fails here, so callers must handle null themselves.
        if (str.length() == 0) {
            return "";
        }

        String returnStr = "" + Character.toUpperCase(str.charAt(0));

        for (int i = 1; i < str.length(); i++) {
            char character = str.charAt(i);
            char preCharacter = str.charAt(i - 1);
            if (preCharacter == 32 || preCharacter == 46 || preCharacter == 63 || preCharacter == 33 || preCharacter == 45) {
                returnStr += Character.toUpperCase(character);
            } else {
                returnStr += Character.toLowerCase(character);
            }
        }

        return returnStr;
    }
}
