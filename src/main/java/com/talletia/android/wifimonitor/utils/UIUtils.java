/*
 * UI and parsing helpers: colouring part of a TextView's text, showing short toasts, testing PPP
 * status strings, parsing comma-separated device times, and picking a list separator by locale.
 * The colour helpers read the view's text as a plain string, wrap it in a SpannableString with one
 * ForegroundColorSpan and set it back, so spans already on the view are lost. Both parse methods
 * share one SimpleDateFormat.
 */
package com.talletia.android.wifimonitor.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UIUtils {

    private static final String TAG = "UIUtils";

    /**
     * 给UI指定的字符串进行染红
     * 
     * @param textView
     * 
     */
    public static void setAppendRedStar(TextView textView) {

        if (textView == null) {
            Log.e(TAG, "setAppendRedStar Parameters is Wrong!");
            return;
        }
        // The appended '*' is always the last char, so pos equals length - 1 and only that star
        // turns red. Calling twice adds a second star, and only the last one is coloured.
        String showString = textView.getText().toString();
        showString += "*";
        int pos = showString.lastIndexOf("*");
        int length = showString.length();
        if (!showString.isEmpty() && (pos == (length - 1))) {
            Spannable span = new SpannableString(showString);
            span.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), pos, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(span);
        }
    }

    /**
     * 
     * [功能说明] : 对应范围进行染红处理，一般展示文本里面又重要提示信息
     * 
     * @param textView
     *            要处理对象的内容
     */
    public static void setAppendRange(TextView textView) {
        if (textView == null) {
            Log.e(TAG, "setAppendRang Parameters is Wrong!");
            return;
        }

        String showString = textView.getText().toString();

        // Colours from the start up to, not including, the first newline, so "Note\nrest" colours
        // "Note". Text without a newline is left untouched.
        int pos = showString.indexOf("\n");
        if (!showString.isEmpty() && pos >= 0) {
            Spannable span = new SpannableString(showString);
            span.setSpan(new ForegroundColorSpan(Color.rgb(224, 67, 19)), 0, pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(span);
        }
    }

    /**
     * Null or empty text, or a null context, only logs and shows nothing.
     */
    public static void showErrorMessage(String str, Context ctx) {
        if (str == null || str.isEmpty() || ctx == null) {
            Log.e(TAG, "showAdditionMessage Parameters is Wrong!");
            return;
        }
        Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource id is passed to Toast without any check; only a null context is caught.
     */
    public static void showErrorMessage(int resid, Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "showAdditionMessage Parameters is Wrong!");
            return;
        }
        Toast.makeText(ctx, resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * The pattern expects two-digit year, month, day, hour, minute and second separated by commas,
     * read in the default locale.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yy,MM,dd,HH,mm,ss", Locale.getDefault());

    /**
     * True only for the three listed statuses, compared ignoring case. null gives false.
     */
    public static boolean isPPPConncted(String pppstatus) {
        return "ppp_connected".equalsIgnoreCase(pppstatus) || "ipv6_connected".equalsIgnoreCase(pppstatus)
                || "ipv4_ipv6_connected".equalsIgnoreCase(pppstatus);
    }

    /**
     * A string that fails to parse gives null.
     */
    public static Date parseString2Date(String time) {
        Date date = null;
        try {
            date = timeFormat.parse(time);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * A string that fails to parse gives 0 rather than a time.
     */
    public static long parseString2Time(String time) {
        Date date;
        long dateTime = 0;
        try {
            date = timeFormat.parse(time);
            dateTime = date.getTime();
        } catch (ParseException e) {
        }
        return dateTime;
    }

    /**
     * The locale is read on every call, so a language change applies to the next divider
     * requested.
     */
    public static String getDivider() {
        String divider = ";";
        // The full-width semicolon is used only when the language is Chinese.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            divider = "；";
        }
        return divider;
    }
}
