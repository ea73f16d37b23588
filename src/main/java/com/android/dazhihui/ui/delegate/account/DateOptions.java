/*
 * Static helpers that build the Chinese-labelled string lists a date picker needs: years ending in
 * 年, months in 月 and days in 日, plus today's formatted date and a leap-year test. monthsOf and
 * daysOf narrow a column using optional min, currentStart and max Calendars. They match on year,
 * then month, so only the boundary year or month is trimmed. Callers pick days28 to days31, or
 * pass maxDays to daysOf, using isLeapYear to choose February's length.
 */
package com.android.dazhihui.ui.delegate.account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 创建日期相关的选项列表。
 */
public final class DateOptions {

    /**
     * Shared formatter used by today(). It gives a four-digit year and a zero-padded two-digit
     * month and day, joined by 年, 月 and 日.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public static String today() {
        return dateFormat.format(new Date());
    }

    /**
     * Yields the bare numbers "1" through "30", 30 entries, without the 日 suffix that the days*
     * methods add.
     */
    public static List<String> dayNumbers() {
        List<String> days = new ArrayList<String>();
        for (int i = 1; i < 31; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    public static List<String> weekdayNames() {
        List<String> weeks = new ArrayList<String>();
        weeks.add("周一");
        weeks.add("周二");
        weeks.add("周三");
        weeks.add("周四");
        weeks.add("周五");
        return weeks;
    }

    /**
     * Builds a 99-entry list around the current year Y. The first loop gives Y-49 up to Y and the
     * second gives Y+1 up to Y+49, so Y sits at index 49.
     */
    public static List<String> yearRange() {
        List<String> options = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        for (int i = 49; i >= 0 ; i--) {
            options.add((year - i) + "年");
        }
        for (int i = 1; i < 50 ; i++) {
            options.add((year + i) + "年" );
        }

        return options;
    }

    /**
     * Without min, the list runs from 49 years before to 50 years after the current year, 100
     * entries. With min, it starts at min's year, so a min five years back gives offsets -5
     * through 50.
     */
    public static List<String> yearsFrom(Calendar min) {
        List<String> options = new ArrayList<String>();
        Calendar today = Calendar.getInstance();
        int start = -49;
        int baseYear = today.get(Calendar.YEAR);

        if (min != null) {
            start = min.get(Calendar.YEAR) - today.get(Calendar.YEAR);
            baseYear = today.get(Calendar.YEAR);
        }

        for (int i  = start; i <= 50; i++) {
            options.add((baseYear + i) + "年");
        }

        return options;
    }
    
    public static List<String> monthNames() {
        List<String> options = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            options.add(i + "月");
        }
        return options;
    }

    /**
     * start and last are 0-based Calendar month indexes, printed as start+1 to last+1. The first
     * month is currentStart's when it falls in that year. Otherwise, unless min is in that year,
     * the current year begins at the current month and other years at January. In March of the
     * current year with no bounds, start is 2 and the list is 3月 to 12月.
     */
    public static List<String> monthsOf(int year, Calendar min, Calendar currentStart, Calendar max) {
        List<String> options = new ArrayList<String>();
        Calendar now = Calendar.getInstance();

        // 月份下标从0开始，列表从 start + 1 月开始
        int start = 0;
        if (min == null || year != min.get(Calendar.YEAR)) {
            // 如果有当前选中时间，从选中的月份开始
            if (currentStart == null || year != currentStart.get(Calendar.YEAR)) {
                if (year != now.get(Calendar.YEAR)) {
                    start = 0;
                } else {
                    // 当年则从当月开始
                    start = now.get(Calendar.MONTH);
                }
            } else {
                start = currentStart.get(Calendar.MONTH);
            }
        } else {
            if (currentStart == null || year != currentStart.get(Calendar.YEAR)) {
                start = 0;
            } else {
                start = currentStart.get(Calendar.MONTH);
            }

        }

        // 12月
        int last = 11;
        // A max in the same year ends the list at max's month, e.g. June gives last 5 and stops at
        // 6月. If last ends up below start, the list is empty.
        if (max != null && year == max.get(Calendar.YEAR)) {
            // 日期最大值在同一年，则最大只能选最大值对应的月份
            last = max.get(Calendar.MONTH);
        }

        for (int i = start + 1; i <= (last + 1); i++) {
            options.add(i + "月");
        }

        return options;
    }


    /**
     * Fixed lists of 28 to 31 days. The caller chooses one from the month's length and isLeapYear.
     */
    public static List<String> days28() {
        List<String> options = new ArrayList<String>();
        for (int i = 1; i <= 28; i++) {
            options.add(i + "日");
        }
        return options;
    }

    /**
     * 闰年
     */
    public static List<String> days29() {
        List<String> options = new ArrayList<String>();
        for (int i = 1; i <= 29; i++) {
            options.add(i + "日");
        }
        return options;
    }

    public static List<String> days30() {
        List<String> options = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            options.add(i + "日");
        }
        return options;
    }


    public static List<String> days31() {
        List<String> options = new ArrayList<String>();
        for (int i = 1; i <= 31; i++) {
            options.add(i + "日");
        }
        return options;
    }

    /**
     * month is 1-based here, so each comparison adds 1 to Calendar.MONTH. In both branches the
     * first day is currentStart's day when it is in this year and month, otherwise 1. A max in
     * that month replaces maxDays. With currentStart on the 10th and max on the 20th, the list is
     * 10日 to 20日, and a start past maxDays gives an empty list.
     */
    public static List<String> daysOf(int year, int month, int maxDays, Calendar min, Calendar currentStart, Calendar max) {
        List<String> options = new ArrayList<String>();

        // 默认从1日开始，同月时只能选当前选择日期及之后的
        int start = 1;

        if (min != null && year == min.get(Calendar.YEAR) && month == (min.get(Calendar.MONTH) + 1)) {
            // 有日期最小值的时候
            if (currentStart != null && year == currentStart.get(Calendar.YEAR) && month == (currentStart.get(Calendar.MONTH) + 1)) {
                // 有当前选择日期
                start = currentStart.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            if (currentStart != null && year == currentStart.get(Calendar.YEAR) && month == (currentStart.get(Calendar.MONTH) + 1)) {
                // 有当前选择日期
                start = currentStart.get(Calendar.DAY_OF_MONTH);
            }
        }

        if (max != null && year == max.get(Calendar.YEAR) && month == (max.get(Calendar.MONTH) + 1)) {
            maxDays = max.get(Calendar.DAY_OF_MONTH);
        }

        for (int i = start; i <= maxDays; i++) {
            options.add(i + "日");
        }

        return options;
    }

    /**
     * Expects a bare number. A string that still carries 年 fails to parse and returns false. A
     * century year counts as leap only when it is divisible by 400.
     */
    public static boolean isLeapYear(String year) {
        try {
            int y = Integer.parseInt(year);
            return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
        } catch (Exception e) {
            return false;
        }
    }
}
