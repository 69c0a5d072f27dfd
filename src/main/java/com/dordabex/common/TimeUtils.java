/*
 * Parses server timestamps of the form yyyy-MM-dd HH:mm:ss into epoch milliseconds and turns them
 * into a relative Chinese label. A result of 0 from the parser signals failure.
 */
package com.dordabex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具（服务端时间格式 yyyy-MM-dd HH:mm:ss）
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 时间字符串转毫秒，无法解析时为 0
     */
    public static long getStringToTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // A new formatter is made on each call, so no formatter instance is shared between
            // threads.
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 距今多久：刚刚 / N分钟前 / N小时前 / N天前，30 天以上显示日期
     */
    public static String descDiffTime(String time) {
        long millis = getStringToTime(time);
        if (millis == 0) {
            // Unparseable input, null included, is returned unchanged.
            return time;
        }
        long diff = System.currentTimeMillis() - millis;
        // A timestamp in the future gives a negative diff and also lands here.
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Example: a diff of 90 minutes is 5,400,000 ms, which is past HOUR, and 5,400,000 /
            // 3,600,000 truncates to 1, giving "1小时前".
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
