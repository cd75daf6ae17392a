/*
 * Font and text helpers. initTypeface loads the Chinese and English asset fonts once into a map
 * keyed by asset path. The setFont overloads read that map, so initTypeface, which
 * CloudInit.initCloud calls, must run first. The remaining methods are standalone string checks
 * and bank card number formatting.
 */
package com.avoscloud.leanchatconversation.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供与字体相关的工具类，提供设置字体接口
 */
public class MeasureTextUtil {
    public final static String TAG = "MeasureTextUtil";

    public static final String FONT_EN_PATH = "helveticaneueltstd-lt.otf";
    public static final String FONT_CHINESE_PATH = "fangzhenglantingxihei_GBK.TTF";

    /**
     * Null until initTypeface runs; keyed by the two FONT_* paths.
     */
    private static Map<String, Typeface> mTypefaces;
    public static final int TYPE_NOTHING = -1;
    public static final int TYPE_FONT_CHINESE = 0;
    public static final int TYPE_FONT_ENGLISH = 1;

    /**
     * 字体缓存。减少typeface的重复产生。
     */
    public static void initTypeface(Context context) {
        // Later calls return at once, so the fonts come from the assets of the first context
        // passed in.
        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
            mTypefaces.put(FONT_CHINESE_PATH, Typeface.createFromAsset(
                    context.getAssets(), FONT_CHINESE_PATH));

            mTypefaces.put(FONT_EN_PATH, Typeface.createFromAsset(
                    context.getAssets(), FONT_EN_PATH));
        }
    }

    public static Map<String, Typeface> getTypeFaceMap() {
        return mTypefaces;
    }

    public static void setFont(TextView text, int type) {
        if (text != null) {
            // TYPE_NOTHING and any other unknown type leave the text untouched; a null TextView is
            // skipped.
            switch (type) {
                case TYPE_FONT_CHINESE:
                    text.setTypeface(mTypefaces.get(FONT_CHINESE_PATH));
                    break;
                case TYPE_FONT_ENGLISH:
                    text.setTypeface(mTypefaces.get(FONT_EN_PATH));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks the view tree depth-first, setting the font on every TextView, subclasses such as
     * Button included, and skipping other leaves. An exception shows a toast and stops the walk at
     * that point.
     */
    public static void setFont(final Context context, final View view, int Type, final String FaceType) {
        try {
            Log.i(TAG, "try");
            if (view instanceof ViewGroup) {
                Log.i(TAG, "ViewGroup");
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    setFont(context, child, Type, FaceType);
                }
            } else if (view instanceof TextView) {
                Log.i(TAG, "TextView");
                setFont((TextView) view, Type);
            } else {
                Log.i(TAG, "else");
            }
        } catch (Exception e) {
            Util.toast(context, "viewGroup Exception");
            e.printStackTrace();
        }


    }

    public static void setFont(Context context, View view) {
        setFont(context, view, TYPE_FONT_CHINESE, "");
    }

    /**
     * Non-null and not empty; callers trim first.
     */
    public static boolean isValidText(String text) {
        // A string made only of spaces still passes.
        return text != null && text.length() > 0;
    }

    /**
     * src with insert put in at index; an index of -1 (no such position) appends it.
     */
    public static String insertNewStr(String src, String insert, int index) {
        // Example: ("abcd", "X", 2) gives "abXcd". An index larger than src.length() makes
        // substring throw.
        if (index < 0) {
            return src + insert;
        }
        return src.substring(0, index) + insert + src.substring(index);
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * True when the text can be read as an int.
     */
    public static boolean canTransformInt(String text) {
        // Null, empty, decimal and out-of-range input such as "2147483648" all throw
        // NumberFormatException here and return false.
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The card number as plain digits, for editing and sending.
     */
    public static String getNormalBankNum(String cardNumber) {
        // Strips every whitespace character, not only spaces; null becomes an empty string.
        return cardNumber == null ? "" : cardNumber.replaceAll("\\s", "");
    }

    /**
     * The card number for display, in groups of four.
     */
    public static String getFormatBankNum(String cardNumber) {
        // The lookahead adds a space only when another digit follows: "622202123456789" becomes
        // "6222 0212 3456 789", and a full last group gets no trailing space.
        return getNormalBankNum(cardNumber).replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }
}
