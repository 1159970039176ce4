/*
 * Converts ISO-style timestamp strings to display strings and back. parseISOStringTime is the
 * single parser: each getTimeTo method parses with it and formats in the device's default time
 * zone, returning null when parsing fails. readDateToIso writes the GMT form that the first parse
 * pattern reads. getShiGongTime turns the last of several timestamps into a remaining-time label.
 */
package cn.gj580.luban.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateTools {
    /**
     * 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeToHH_mm(String time) {
        SimpleDateFormat simple2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = parseISOStringTime(time);
        // simple2 has no zone set, so the result is in the device's default zone, not GMT.
        return date == null ? null : simple2.format(date);
    }

    /**
     * 获取时间
     */
    public static String getTimeToHHmm(String time) {
        SimpleDateFormat simple2 = new SimpleDateFormat("MM月dd日\t\tHH:mm");
        Date date = parseISOStringTime(time);
        return date == null ? null : simple2.format(date);
    }

    /**
     * 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeToDay(String time) {
        SimpleDateFormat simple2 = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = parseISOStringTime(time);
        return date == null ? null : simple2.format(date);
    }

    /**
     * 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeToMonth(String time) {
        SimpleDateFormat simple2 = new SimpleDateFormat("yyyy年MM月");
        Date date = parseISOStringTime(time);
        return date == null ? null : simple2.format(date);
    }

    /**
     * 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeToMonthAndRi(String time) {
        SimpleDateFormat simple2 = new SimpleDateFormat("MM月dd日");
        Date date = parseISOStringTime(time);
        return date == null ? null : simple2.format(date);
    }

    /**
     * 解析ISO格式的时间字符串，失败时返回null
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseISOStringTime(String time) {
        // The literal 'Z' is not read as a zone, so the GMT zone set next is what makes the text
        // count as UTC.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simple.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = simple.parse(time);
        } catch (Exception e) {
            try {
                // Fallback for a numeric offset such as +0800 after the milliseconds; any input
                // neither pattern accepts yields null.
                SimpleDateFormat simple1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = simple1.parse(time);
            } catch (Exception e1) {
            }
        }
        return date;
    }

    public static String readDateToIso(Date date) {
        if (date == null) return null;
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simple.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simple.format(date);
    }

    /**
     * Only the last element of arg is used, so arg must be non-empty. The result is the remaining
     * days, hours and minutes until that time, the in-progress label once it has passed, or the
     * no-date label when it cannot be parsed.
     */
    public static String getShiGongTime(String[] arg) {
        String endTime;
        // 获取施工时间  声明的时间减去当前时间  相差的时长
        endTime =DateTools.getTimeToHH_mm(arg[arg.length-1]);
        String instant = "施工中";
        if (endTime!=null){
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date datenew = new Date();
                // Formatting now and parsing it back drops seconds and milliseconds, so both sides
                // are whole minutes.
                String data = simple.format(datenew);
                Date now = simple.parse(data);
                long difference = simple.parse(endTime).getTime() - now.getTime();
                long times = difference / 1000;
                //两个时间之间的天数
                long day = times / (24 * 60 * 60);
                long hour = (times / (60 * 60) - day * 24);
                long minutes = ((times / 60) - day * 24 * 60 - hour * 60);
                //小于0表示当前已经超过预测值
                String hours, minute, days;
                if (hour < 10) {
                    hours = "0" + hour + "时";
                } else {
                    hours = hour + "时";
                }
                if (minutes < 10) {
                    minute = "0" + minutes + "分";
                } else {
                    minute = minutes + "分";
                }
                days = day + "天";
                // A zero or negative difference, meaning the end time is now or past, keeps the
                // in-progress label instead of the computed parts.
                if (difference > 0) {
                    instant = days + hours + minute;
                } else {
                    instant = "施工中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                instant = "没有选择日期";
            }
        }else{
            instant = "没有选择日期";
        }
        return instant;
    }
}
