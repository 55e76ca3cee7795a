/*
 * Wraps a title in a SpannableString with one foreground colour span over every character, so the
 * whole title is drawn in that colour.
 */
package com.selletor.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds the action bar's titles: the text drawn in the given colour.
 */
public class TitleUtils {

    public static CharSequence getStyledTitle(Context context, String title, int color) {
        SpannableString styledTitle = new SpannableString(title);
        styledTitle.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledTitle;
    }
}
