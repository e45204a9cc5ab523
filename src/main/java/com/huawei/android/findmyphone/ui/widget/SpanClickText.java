/*
 * Builds a SpannableString in which each mapped substring becomes an accent-coloured ClickableSpan
 * that reports its map key. LinkMovementMethod then routes taps on the text to those spans.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;

import java.util.Map;

/**
 * A text whose given parts are links: a tap on one reports its id to the listener.
 */
public class SpanClickText extends TextView {
    public interface OnSpanClickListener {
        void onSpanClick(int id);
    }

    public SpanClickText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text with each target of the map (id to substring) made a link. */
    public void setSpanText(String text, final OnSpanClickListener listener, Map<Integer, String> targets) {
        SpannableString spannable = new SpannableString(text);
        for (final Map.Entry<Integer, String> target : targets.entrySet()) {
            // Only the first occurrence is linked, and a substring absent from the text is
            // skipped. For example, "Terms" in "See Terms and Terms" marks only characters 4 to 9.
            int start = text.indexOf(target.getValue());
            if (start < 0) {
                continue;
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onSpanClick(target.getKey());
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(getContext().getColor(R.color.emui_accent));
                }
            }, start, start + target.getValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        // Without a LinkMovementMethod, the TextView does not pass touches to the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
