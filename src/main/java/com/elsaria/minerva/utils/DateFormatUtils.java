/*
 * Converts between Date and text, using fixed or caller-given patterns, and builds Chinese
 * relative-time labels for list and feed display. The relative methods read the current time once
 * from a Calendar. They choose a case by comparing the date and now, both formatted with one of
 * the per-thread formats. They then pick a label from whole-minute, whole-hour or whole-day
 * differences found by integer division. Fixed-pattern parsing and formatting share one instance
 * under the class lock, while each caller-given pattern gets a new instance per call.
 */
package com.elsaria.minerva.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Only minuteFormats, dayFormats, monthDayFormats, timeFormats and monthDayTimeFormats are
 * per-thread; dateTimeFormat is a single instance shared by parseDateTime and formatDateTime,
 * which take turns on it.
 */
@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

    private static final String logTag = DateFormatUtils.class.getSimpleName();

    private static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses the default locale and time zone; both methods that use it are static synchronized, so
     * they lock the class object and never run on it at the same time.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);

    // Per-thread format instances
    private static final ThreadLocal<SimpleDateFormat> minuteFormats =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    // Called once per thread on its first get(), so each thread builds its own
                    // instance once and then reuses it.
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> dayFormats =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("yyyy-MM-dd");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> monthDayFormats =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("MM-dd");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> timeFormats =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("HH:mm");
                }
            };
    private static final ThreadLocal<SimpleDateFormat> monthDayTimeFormats =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createFormat();
                }

                protected SimpleDateFormat createFormat() {
                    return new SimpleDateFormat("MM-dd HH:mm");
                }
            };

    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的字符串转为Date
     * @param dateText
     * @return Date，解析失败时返回null
     */
    public static synchronized Date parseDateTime(String dateText) {
        Date parsedDate = null;
        try {
            // SimpleDateFormat is lenient by default, and parse may stop before the end of the
            // text, so out-of-range fields roll over and trailing characters are ignored rather
            // than rejected; only a ParseException leads to null.
            parsedDate = dateTimeFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * 按指定格式将字符串转为Date
     * @param dateText
     * @param pattern
     * @return Date，解析失败时返回null
     */
    public static Date parseDateWithPattern(String dateText, String pattern) {
        // A fresh instance per call keeps this free of shared state; an invalid pattern makes the
        // constructor throw IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * 将Date转为"yyyy-MM-dd HH:mm:ss"格式的字符串
     * @param date
     * @return String
     */
    public static synchronized String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    /**
     * 按指定格式将Date转为字符串
     * @param date
     * @param pattern
     * @return String
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        return dateFormat.format(date);
    }

    public static String formatDateUs(Date date, String pattern) {
        // Locale.US keeps month names, weekday names and other locale text in English whatever the
        // device locale is.
        SimpleDateFormat usDateFormat = new SimpleDateFormat(pattern, Locale.US);

        return usDateFormat.format(date);
    }

    /**
     * 获取近期日期显示的时间格式
     *
     */
    public static String formatRelativeDate(Date date) {
        String formatedDate = "";

        Calendar calendar = Calendar.getInstance();
        // The same-day test compares only month and day as MM-dd, so the year is not part of it.
        String today = monthDayFormats.get().format(calendar.getTime());
        String dateString = monthDayFormats.get().format(date);
        int hours;
        if (today.equals(dateString)) {
            // Integer division truncates: a date 90 minutes ago gives 1 and the label 1小时前.
            hours =
                    (int)
                            ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            // Below one hour the minute count is raised to at least 1, so 20 seconds ago shows
            // 1分钟前; a date less than an hour ahead also lands here and shows 1分钟前.
            if (hours == 0) {
                // 不足一小时
                long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
                formatedDate = Math.max(minute, 1) + "分钟前";
            } else {
                formatedDate = (hours) + "小时前";
            }
        } else {
            // Days are whole epoch days in UTC, not local calendar days, so two local dates on
            // either side of local midnight can give 0. For example, at UTC+8, 00:30 today and
            // 23:30 yesterday fall on the same UTC day, which leads to the hour branch and 1小时前. A
            // negative result leaves the empty string.
            int days = (int) (calendar.getTimeInMillis() / (24 * 60 * 60 * 1000) - date.getTime()
                    / (24 * 60 * 60 * 1000));
            if (days == 0) {
                hours =
                        (int)
                                ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (hours == 0) {
                    long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
                    formatedDate = Math.max(minute, 1) + "分钟前";
                } else {
                    formatedDate = (hours) + "小时前";
                }
            } else if (days >= 1) {
                // One or more UTC days back shows the full yyyy-MM-dd date.
                formatedDate = dayFormats.get().format(date);
            }
        }

        return formatedDate;
    }

    public static String formatFeedTime(Date date) {
        String formatedDate = "";

        // A null date is logged and yields an empty string.
        if (date == null) {
            Log.e(logTag, ">>>format date is null");
            return formatedDate;
        }

        Calendar calendar = Calendar.getInstance();
        String today = monthDayFormats.get().format(calendar.getTime());
        String dateString = monthDayFormats.get().format(date);
        long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
        if (today.equals(dateString)) {
            int hours =
                    (int)
                            ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            // Under an hour the minutes are bucketed: up to 15 gives 刚刚, up to 30 and up to 45
            // give those labels, and anything else gives 1小时前; for example, 40 minutes shows
            // 45分钟前.
            if (hours == 0) {
                // 不足一小时
                if (minute <= 15) {
                    formatedDate = "刚刚";
                } else if (minute <= 30) {
                    formatedDate = "30分钟前";
                } else if (minute <= 45) {
                    formatedDate = "45分钟前";
                } else {
                    formatedDate = "1小时前";
                }
            } else if (hours <= 9) {
                // 9小时内显示“n小时前”
                formatedDate = (hours) + "小时前";
            } else if (hours <= 24) {
                // From 10 to 24 hours only the clock time HH:mm is shown; a larger count leaves
                // the empty string.
                formatedDate = timeFormats.get().format(date);
            }
        } else {
            int days = (int) (calendar.getTimeInMillis() / (24 * 60 * 60 * 1000) - date.getTime()
                    / (24 * 60 * 60 * 1000));
            // Earlier UTC days become MM月dd日: 03-07 becomes 03月07日 by replacing the dash and
            // appending the day mark. Otherwise the result stays empty.
            if (days >= 1) {
                formatedDate = monthDayFormats.get().format(date).replace("-", "月") + "日";
            }
        }

        return formatedDate;
    }

    public static String formatRelativeTime(Date date) {
        String formatedDate = "";

        Calendar calendar = Calendar.getInstance();
        // Here the match compares hour and minute as HH:mm, so it holds for the current minute of
        // any day; within the current minute the difference is under 60 seconds and the label is
        // 1分钟前.
        String today = timeFormats.get().format(calendar.getTime());
        String dateString = timeFormats.get().format(date);
        int hours;
        if (today.equals(dateString)) {
            hours =
                    (int)
                            ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            if (hours == 0) {
                // 不足一小时
                long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
                formatedDate = Math.max(minute, 1) + "分钟前";
            } else {
                formatedDate = (hours) + "小时前";
            }
        } else {
            // The remaining cases follow formatRelativeDate, except that one or more UTC days back
            // shows only HH:mm.
            int days = (int) (calendar.getTimeInMillis() / (24 * 60 * 60 * 1000) - date.getTime()
                    / (24 * 60 * 60 * 1000));
            if (days == 0) {
                hours =
                        (int)
                                ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (hours == 0) {
                    long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
                    formatedDate = Math.max(minute, 1) + "分钟前";
                } else {
                    formatedDate = (hours) + "小时前";
                }
            } else if (days >= 1) {
                formatedDate = timeFormats.get().format(date);
            }
        }

        return formatedDate;
    }

    /**
     * Follows the same rules as formatFeedTime, but without its null check, and earlier days also
     * carry the time.
     */
    public static String formatFeedDateTime(Date date) {
        String formatedDate = "";

        Calendar calendar = Calendar.getInstance();
        String today = monthDayFormats.get().format(calendar.getTime());
        String dateString = monthDayFormats.get().format(date);
        long minute = (calendar.getTimeInMillis() - date.getTime()) / (60 * 1000);
        if (today.equals(dateString)) {
            int hours =
                    (int)
                            ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            if (hours == 0) {
                // 不足一小时
                if (minute <= 15) {
                    formatedDate = "刚刚";
                } else if (minute <= 30) {
                    formatedDate = "30分钟前";
                } else if (minute <= 45) {
                    formatedDate = "45分钟前";
                } else {
                    formatedDate = "1小时前";
                }
            } else if (hours <= 9) {
                // 9小时内显示“n小时前”
                formatedDate = (hours) + "小时前";
            } else if (hours <= 24) {
                formatedDate = timeFormats.get().format(date);
            }
        } else {
            int days = (int) (calendar.getTimeInMillis() / (24 * 60 * 60 * 1000) - date.getTime()
                    / (24 * 60 * 60 * 1000));
            if (days >= 1) {
                // The two replacements turn 03-07 14:05 into 03月07 14:05 and then into 03月07日
                // 14:05.
                formatedDate = monthDayTimeFormats.get().format(date).replace("-", "月");
                formatedDate = formatedDate.replace(" ", "日 ");
            }
        }

        return formatedDate;
    }
}
