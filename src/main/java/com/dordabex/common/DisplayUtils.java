/*
 * Static helpers for dp-to-pixel conversion, lenient parsing of numeric strings, money formatting,
 * finding the first phone-shaped number in text, and showing or hiding the soft keyboard.
 * formatInt and formatMoney both go through formatDoule, so all three treat null or unparseable
 * input as 0.
 */
package com.dordabex.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示、格式化
 */
public class DisplayUtils {

    // 手机号、带区号的座机、400/800 电话，前后不能紧跟数字
    private static final Pattern PHONE = Pattern.compile(
            "(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|[48]00-?\\d{3}-?\\d{4})(?!\\d)");

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7dp at
        // density 1.5 is 10.5, plus 0.5 is 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 金额字符串转 double，空或无法解析时为 0
     */
    public static double formatDoule(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 数量字符串转 int，空或无法解析时为 0
     */
    public static int formatInt(String value) {
        // The cast truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2.
        return (int) formatDoule(value);
    }

    /**
     * 金额显示：最多两位小数，去掉末尾的 0（"50.0" 显示 "50"）
     */
    public static String formatMoney(String value) {
        // Example: "12.345" becomes 12.35. "50.0" becomes 50.00, stripping the zeros gives 5E+1,
        // and toPlainString prints "50". Null input prints "0".
        return BigDecimal.valueOf(formatDoule(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * 文本中包含的电话号码，没有时为 ""
     */
    public static String getPhone(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = PHONE.matcher(text);
        // Only the first match is returned. The lookarounds reject any match that is part of a
        // longer run of digits.
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 软键盘：2 显示，1 隐藏
     */
    public static void setKeyboardState(Context context, int state, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (state == 2) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
