/*
 * Restricts an Android text field to a decimal number with at most maxDigitBeforeDot integer
 * digits, no leading zero, and at most maxDigitAfterDot decimals. filter rebuilds the text as it
 * would look after the edit, then accepts or rejects the whole edit.
 */
package com.torrarex.fomobility.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class DigitsInputFilter implements InputFilter {
    private int maxDigitBeforeDot;
    private int maxDigitAfterDot;

    public DigitsInputFilter(int maxDigitBeforeDot, int maxDigitAfterDot) {
        this.maxDigitBeforeDot = maxDigitBeforeDot;
        this.maxDigitAfterDot = maxDigitAfterDot;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        StringBuilder sb = new StringBuilder(dest);
        sb.replace(dstart, dend, source.subSequence(start, end).toString());

        // With limits 3 and 2, "123.45" and ".5" match but "1234" and "05" do not. The empty text
        // matches, so clearing the field is allowed. maxDigitBeforeDot must be at least 1 to give
        // a valid quantifier bound.
        if (!sb.toString().matches(
                "(([1-9]{1})([0-9]{0," + (maxDigitBeforeDot - 1) + "})?)?(\\.[0-9]{0,"
                        + maxDigitAfterDot + "})?"

        )) {
            // For a deletion, the removed text is handed back, which undoes it. For an insertion,
            // returning "" drops it, while null keeps the edit.
            if (source.length() == 0)
                return dest.subSequence(dstart, dend);
            return "";
        } else{
            return null;
        }
    }
}
