/*
 * Colours keywords inside display text: matcherSearchText wraps the text in one SpannableString
 * and colours it in two passes through colour, first for keyword1 and then for keyword2.
 */
package com.fenranix.auth.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Colours every occurrence of keyword1 with color1 and of keyword2 with color2.
     */
    public static SpannableString matcherSearchText(int color1, int color2, String text,
                                                    String keyword1, String keyword2) {
        SpannableString spannable = new SpannableString(text);
        colour(spannable, color1, keyword1);
        colour(spannable, color2, keyword2);
        return spannable;
    }

    private static void colour(SpannableString spannable, int color, String keyword) {
        // Pattern.quote makes the keyword match literally, so characters such as "." or "(" are
        // not read as regex syntax. Matches never overlap, so "aa" in "aaa" is coloured only once.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
