/*
 * Validates user input against fixed regular expressions. Most checks go through isMatch, which
 * rejects null or empty input and requires the whole sequence to match. isSpecialCharacterPresent
 * instead searches for any one listed character anywhere in the input.
 */
package com.torrarex.fomobility.utils;

import java.util.regex.Pattern;

public class RegexUtil {
    private static final String PASSWORD_REGEX = "^(?=.*\\d)(?=.*[a-zA-Z]).{6,9}$";
    private static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    private static final String REGEX_10_DIGIT_PIN = "\\d{10}$";
    private static final String REGEX_4_DIGIT_PIN = "\\d{4}$";
    private static final String REGEX_6_DIGIT_PIN = "\\d{6}$";
    private static final String REGEX_NUMBER_PRESENT = ".*[0-9].*";
    private static final String REGEX_SPECIAL_CHARECTERS = "[\\\\!\"#$%&()*+,\\/:;<=>?@\\[\\]^_{|}~\u2116\u20b9\u20b1\u00a3\u00a5\u20ac\u00a2-\u00b1\u2030\u2105\u2605\u2020\u2021\u201e\u201c\u201d\u00ab\u00bb\u201a\u2018\u2019\u2039\u203a\u00a1\u00bf\u203d.'`\u00a2\u266a\u2663\u2660\u266a\u2665\u2666\u2022\u221a\u03a9\u03a0\u03bc\u03c0\u00f7\u00d7\u00a7\u00b6\u2206\u20ac\u00a5\u00a2\u2265\u00a2\u2190\u2191\u2193\u2192\u2032\u2033\u00b0\u221e\u2260\u2248\u00b1\u2264\u2265\u2260\u00a9\u00ae\u2122\u2713\u00a2-]+";
    private static final String REGEX_ALPHA_NUMERICS = "[A-Za-z0-9]+";
    private static final String REGEX_ONLY_NUMBERS = "[0-9]+";
    private static final String REGEX_NO_ALPHABETS = "[\\\\!\"#$%&()*+,./:;<=>?@\\[\\]^_{|}~0-9]+";
    private static final String REGEX_ONLY_ALPHABETS = "[A-Za-z]+";

    /**
     * Uses the password pattern: 6 to 9 characters with at least one digit and one ASCII letter,
     * so "abc123" passes while "abcdef" and "abc1234567" fail.
     */
    public static boolean isAlphaNumeric(CharSequence alphaNum) {
        return isMatch(PASSWORD_REGEX, alphaNum);
    }

    public static boolean isEmail(CharSequence email) {
        return isMatch(REGEX_EMAIL, email);
    }

    public static boolean isMobileNo(CharSequence mobileNo) {
        // Pattern.matches needs the whole input to match, so exactly ten digits are accepted and
        // an eleven-digit input such as "12345678901" fails.
        return isMatch(REGEX_10_DIGIT_PIN, mobileNo);
    }

    public static boolean is4DigitPin(CharSequence pin) {
        return isMatch(REGEX_4_DIGIT_PIN, pin);
    }

    public static boolean is6DigitPin(CharSequence pin) {
        return isMatch(REGEX_6_DIGIT_PIN, pin);
    }

    private static boolean isMatch(String regex, CharSequence charSequence) {
        return charSequence != null && charSequence.length() > 0 && Pattern.matches(regex, charSequence);
    }

    /**
     * The dot does not match line terminators, so input containing a line break does not match
     * even when it holds a digit.
     */
    public static boolean isNumberPresent(CharSequence charSequence) {
        return isMatch(REGEX_NUMBER_PRESENT, charSequence);
    }

    public static boolean isSpecialCharacterPresent(CharSequence charSequence) {
        // Compiles the pattern on every call. find() accepts a single listed character anywhere,
        // and empty input finds nothing and returns false.
        return charSequence != null && Pattern.compile(REGEX_SPECIAL_CHARECTERS).matcher(charSequence).find();
    }

    public static boolean isOnlyAlphaNumeric(CharSequence charSequence) {
        return isMatch(REGEX_ALPHA_NUMERICS, charSequence);
    }

    public static boolean isOnlyDigitsPresent(CharSequence charSequence) {
        return isMatch(REGEX_ONLY_NUMBERS, charSequence);
    }

    /**
     * Accepts only the listed punctuation and ASCII digits: "12.5" passes, while "1 2" fails
     * because space is not in the set.
     */
    public static boolean containsNoAplha(CharSequence charSequence) {
        return isMatch(REGEX_NO_ALPHABETS, charSequence);
    }

    public static boolean containsOnlyApha(CharSequence charSequence) {
        return isMatch(REGEX_ONLY_ALPHABETS, charSequence);
    }
}
