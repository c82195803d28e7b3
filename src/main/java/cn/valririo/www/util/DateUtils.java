/*
 * Formats the current time, a Calendar or a Date into fixed text patterns, parses "yyyy-MM-dd
 * HH:mm:ss" strings back, and computes offsets and differences between such strings. Most methods
 * build a new SimpleDateFormat on each call and use the device's default locale and time zone.
 * getUtcDateTime formats in GMT, and the two "yyyy-MM-dd HH:mm" parsers use Locale.CHINA. The one
 * shared formatter, defaultFormat, is locked around every use. Parse failures are printed and
 * usually become null or 0 instead of an exception; daysBetween throws instead.
 */
package cn.valririo.www.util;

import cn.valririo.www.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so threeDaysAgo and
     * formatDateTimeFromMillis synchronize on this instance before using it.
     */
    private static DateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //取得当前的系统时间
    public static Date getDateTime() {
        return new Date(System.currentTimeMillis());
    }

    //取得当前的系统时间
    public static String getDateTimeString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    //    取得到毫秒的当前时间字符串
    public static String getDateTimeMillisString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    // 指定格式
    public static String formatMinute(Calendar dateTime){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date date = dateTime.getTime();
        return simpleDateFormat.format(date);
    }

    public static String formatSecond(Calendar dateTime){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = dateTime.getTime();
        return simpleDateFormat.format(date);
    }

    public static String formatDay(Calendar dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = dateTime.getTime();
        return simpleDateFormat.format(date);
    }


    //取年月日字符串
    public static String getCompactDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        java.util.Date date = new Date(System.currentTimeMillis());
        String dateString = simpleDateFormat.format(date);
        Logger.info("getDateStr2....." + dateString);

        return dateString;
    }

    public static String getDayString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    public static String getTimeString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    public static String getTimestampMillis() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    public static String getTimestampSeconds() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    public static String getMonthDay() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd");
        java.util.Date date = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(date);
    }

    /**
     * 根据日期和事件格式，将一个Date转换成String
     *
     * @param date
     * @param format， 可选：
     *                 SHORT
     *                 MEDIUM
     *                 FULL
     *                 DOT（yyyy.MM.dd）
     *                 MD
     *                 MDHM（07-05 20:10）
     *                 FLOW_TITLE
     *                 onlyTime
     * @return
     */
    public static String formatDate(Date date, String format) {

        // A null date gives null, but format must be non-null. Names match case-sensitively, and
        // anything unlisted, including the empty string from formatDateDefault, falls back to
        // "yyyy-MM-dd HH:mm:ss". SHORT, MEDIUM and FULL are date-only styles whose text depends on
        // the default locale.
        if (date == null) return null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (format.equals("SHORT")) {
            df = DateFormat.getDateInstance(DateFormat.SHORT);
        } else if (format.equals("MEDIUM")) {
            df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        } else if (format.equals("FULL")) {
            df = DateFormat.getDateInstance(DateFormat.FULL);
        } else if (format.equals("DOT")) {
            df = new SimpleDateFormat("yyyy.MM.dd");
        } else if (format.equals("MD")) {
            df = new SimpleDateFormat("MM月dd日");
        } else if (format.equals("MDHM")) {
            df = new SimpleDateFormat("MM-dd HH:mm");
        } else if (format.equals("FLOW_TITLE")) {
            df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else if (format.equals("onlyTime")) {
            df = new SimpleDateFormat("HH:mm:ss");
        }
        return df.format(date);
    }

    public static String formatDateDefault(Date date) {
        return formatDate(date, "");
    }

    /**
     * Returns null when the text cannot be parsed, so callers such as formatShortDateTime check
     * for null.
     */
    public static Date parseDateTime(String date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public static long parseEpochSeconds(String datetime) {
        // Returns whole seconds since the epoch, with the string read in the default time zone.
        // Unparseable input gives 0.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime() / 1000;
    }

    public static String formatDateFromMillis(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(new Date(millis));
    }

    //从当前日期加几天
    public static String addDaysFromNow(int days) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries into month and year: 3 days after January 30 is February
        // 2 in a non-leap year.
        c.add(Calendar.DAY_OF_MONTH, days);
        return simpleDateFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String addDaysFromNowWithTime(int days) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return simpleDateFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String addDaysToDateTime(String datetime, int days) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current time, so the result is now plus days
        // instead of null.
        try {
            c.setTime(simpleDateFormat.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        return simpleDateFormat.format(new Date(c.getTimeInMillis()));
    }

    //转换为 yy.MM.dd HH:mm 格式
    public static String formatShortDateTime(String datetime) {
        Date date = parseDateTime(datetime);
        if (date == null) return null;
        return new SimpleDateFormat("yy.MM.dd HH:mm").format(date);
    }

    //    当前时间与给定时间的分钟数
    public static int minutesSince(String datetime) {
        // Null or empty input gives 0. Otherwise the result is elapsed whole minutes, truncated:
        // 90 seconds ago gives 1, and a time in the future gives a negative count.
        if (StringUtils.isNullOrEmpty(datetime)) return 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long pastMillis;
        try {
            pastMillis = simpleDateFormat.parse(datetime).getTime();
            long intervalMs = System.currentTimeMillis() - pastMillis;
            return (int) ((intervalMs / 1000) / 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算两个时间相差的天数
     *
     * @throws ParseException
     */
    public static int daysBetween(String startTime, String endTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(startTime));
        long startMillis = cal.getTimeInMillis();
        cal.setTime(sdf.parse(endTime));
        long endMillis = cal.getTimeInMillis();

        // Positive gaps round up to whole days: 25 hours gives 1 with a positive remainder, so 2,
        // and exactly 48 hours gives 2. For a negative gap both parts truncate toward zero and the
        // remainder is never positive, so -25 hours gives -1. The day length of 86,400,000 ms fits
        // in an int.
        long betweenDays = (endMillis - startMillis) / (1000 * 3600 * 24);
        long remainder = (endMillis - startMillis) % (1000 * 3600 * 24);

        return (int) (betweenDays + (remainder > 0 ? 1 : 0));
    }

    /**
     * 计算两个时间相差的分钟
     */
    public static int minutesBetween(String startTime, String endTime) {
        long minutes = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date start = df.parse(startTime);
            Date end = df.parse(endTime);
            // The value is start minus end, so an end later than the start gives a negative value:
            // start 10:00, end 10:30 gives -30. Unparseable input gives 0.
            minutes = (start.getTime() - end.getTime()) / 1000 / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) minutes;
    }

    public static String formatSmartTime(String datetime) {
        // Parses to minute precision and hands the Date to formatRelativeDay; unparseable text
        // gives null.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            return formatRelativeDay(fmt.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatFlowTitle(String datetime) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            return formatDate(fmt.parse(datetime), "FLOW_TITLE");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //    相对时间
    public static String formatRelativeDay(Date date) {
        // 参数日期对象
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        // 系统当日
        Date today = new Date();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);
        // Truncating to today's midnight makes the comparisons below fall on day boundaries
        // instead of 24-hour windows.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        boolean currentYear = false;
        // The year test uses today's year before todayCal is moved back. The day checks run first,
        // so a date on December 31 seen on January 1 still shows 昨天.
        if (dateCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            currentYear = true;
        }
        // 返回相对日期描述
        if (!dateCal.before(todayCal)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        // Each step moves the boundary back one midnight: times since yesterday's midnight give
        // 昨天, and times since the midnight before give 前天. Older dates show MM-dd in the current
        // year and yyyy-MM-dd otherwise.
        todayCal.add(Calendar.DATE, -1);
        if (!dateCal.before(todayCal)) {
            return "昨天";
        } else {
            todayCal.add(Calendar.DATE, -1);
            if (!dateCal.before(todayCal)) {
                return "前天";
            } else {

                if (currentYear) {
                    return new SimpleDateFormat("MM-dd").format(date);
                } else {
                    return new SimpleDateFormat("yyyy-MM-dd").format(date);
                }
            }
        }
    }

    public static String formatTimeOfDay(String datetime) {
        // Expects at least "yyyy-MM-dd HH:mm". The date part is compared as text with today's
        // "yyyy-MM-dd": another day keeps characters 5 to 16, "MM-dd HH:mm", and today keeps 11 to
        // 16, "HH:mm".
        String[] splittedDate = datetime.split(" ");
        String datePart = splittedDate[0];
        String today = getDayString();
        if (datePart.compareTo(today) != 0) {
            return datetime.substring(5, 16);
        }
        return datetime.substring(11, 16);
    }

    public static String formatShortTime(Date datetime) {
        // Formatting with the default pattern first gives exactly the layout that formatTimeOfDay
        // slices.
        return formatTimeOfDay(formatDateDefault(datetime));
    }

    public static boolean isOffsetOver12Hours(String timeBefore) {
        // timeBefore is compared with the current UTC wall-clock text, so it must also be written
        // in UTC.
        String localUtcTime = getUtcDateTime();
        Logger.logValues(new Object[]{"localUtcTime = ", localUtcTime});
        // abs removes the sign that comes from minutesBetween's start-minus-end order. Minutes
        // round up to hours: 721 gives 12 plus 1, so true, while 720 gives exactly 12, so false.
        // Unparseable input gives 0 minutes and false.
        int minutesBefore = Math.abs(minutesBetween(timeBefore, localUtcTime));
        int hoursBefore = minutesBefore / 60;
        hoursBefore += minutesBefore % 60 == 0 ? 0 : 1;
        return hoursBefore > 12;
    }

    public static String getUtcDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return (sdf.format(new Date()));
    }

    public static String beijingToUtc(String beijingTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beijingDate = null;
        try {
            beijingDate = simpleDateFormat.parse(beijingTime);
            Logger.logValues(new Object[]{"beijingTime ms = ", beijingDate.getTime()});
            Logger.logValues(new Object[]{"beijingTime str = ", simpleDateFormat.format(beijingDate)});

            // Parsing and formatting use the same default zone, so the net effect is the
            // wall-clock text moved back a fixed 8 hours. 10:00:00 gives 02:00:00, and 05:00:00
            // rolls to 21:00:00 on the previous day. Unparseable text gives null.
            beijingDate.setTime(beijingDate.getTime() - 8 * 60 * 60 * 1000);
            Logger.logValues(new Object[]{"utcTime str = ", simpleDateFormat.format(beijingDate)});
            return simpleDateFormat.format(beijingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDateYyMMdd() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        java.util.Date now = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(now);
    }


    public static String threeDaysAgo(String time) {
        String datetime = null;
        try {
            // 3 × 24 × 60 × 60 × 1000 = 259,200,000, computed in int and still within range. A
            // fixed span of milliseconds is subtracted; unparseable text gives null.
            long threeDaysMillis = 3 * 24 * 60 * 60 * 1000;
            synchronized (defaultFormat) {
                Date d = defaultFormat.parse(time);
                long timeLong = d.getTime();

                datetime = defaultFormat.format(new Date(timeLong - threeDaysMillis));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }

    /**
     * 给时间加上或减去指定时间单位后的时间
     *
     * @param date     时间格式字符串
     * @param format   时间格式
     * @param timeUnit 时间单位（取值Calendar.YEAR、Calendar.MONTH、Calendar.DATE、Calendar.HOUR、Calendar.MINUTE、Calendar.SECOND）
     * @param count    要加的时间，可以是负数
     * @return 计算后的日期
     */
    public static String addToDate(String date, String format, int timeUnit, int count) {
        // The same pattern parses the input and formats the result, and Calendar.add carries
        // overflow into larger fields. For example, addDaysToDate with -1 on the first of a month
        // gives the last day of the month before. Unparseable text gives null.
        String retDate = null;
        try {
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            calendar.setTime(sdf.parse(date));
            calendar.add(timeUnit, count);
            retDate = sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retDate;
    }

    /**
     * 给日期加上指定天数，如果为减就传入负数
     */
    public static String addDaysToDate(String date, int days) {
        return addToDate(date, "yyyy-MM-dd", Calendar.DATE, days);
    }

    /**
     * 毫秒数转时间字符串
     */
    public static String formatDateTimeFromMillis(long millis) {
        // Locked because defaultFormat is shared with threeDaysAgo.
        synchronized (defaultFormat) {
            return defaultFormat.format(new Date(millis));
        }
    }
}
