/*
 * Shows every text it is given in title case by passing it through StringUtils.toTitleCase before
 * display, and passes null through unchanged.
 */
package com.torrarex.fomobility.pestdetection.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CaseFormattingTextView extends TextView {

    public CaseFormattingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : StringUtils.toTitleCase(text.toString()), type);
    }

}
