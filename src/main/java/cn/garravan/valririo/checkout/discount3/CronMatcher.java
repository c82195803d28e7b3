/*
 * Decides whether a date falls inside a promotion's time rule, built from an exclude-date list and
 * a six-field cron-style expression. matchesSchedule checks the exclude list first, then the
 * expression, which parseExpression splits into a CronFields holder. matchesFields reads each
 * calendar field of the date and tests it against the matching expression field. Each field is
 * either a wildcard or a comma list of exact numbers; ranges and steps are not handled.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount4.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间规则
 */
public class CronMatcher {
    /**
     * Order matters: a date in the exclude list fails even when the cron expression is empty, and
     * an empty or null expression accepts every other date.
     */
    public static boolean matchesSchedule(final Date date, final String cronExpression, final String excludeDates) {
        // 1  排除时间後
        if (matchesDateList(date, excludeDates)) {
            return false;
        }

        // 2 匹配cron表达式
        if (cronExpression == null || "".equals(cronExpression.trim())) {
            return true;
        }

        // 3
        return matchesCronExpression(date, cronExpression.trim());
    }

    /**
     * 日期列表匹配
     *
     * @param dateTime
     * @param dateTimeList 以逗号分隔的日期列表
     * @return
     */
    public static boolean matchesDateList(final Date dateTime, final String dateTimeList) {
        // Entries are compared as text with DateFormatUtil.formatDate of the date, so exclude
        // dates must be written in that same format; consecutive commas are treated as one
        // separator.
        if (dateTimeList == null) {
            return false;
        }

        if ("".equals(dateTimeList.trim())) {
            return false;
        }

        // A null date only throws when there is a non-empty list to check it against.
        if (dateTime == null) {
            throw new IllegalArgumentException("argumet dateTime is null");
        }

        String dateStr = DateFormatUtil.formatDate(dateTime);

        // 按逗号分开
        String[] dateTimeArr = dateTimeList.trim().split(",{1,}");

        // 是否在列表中
        for (String d : dateTimeArr) {
            if (d == null) {
                continue;
            }

            if (dateStr.equals(d.trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * cron表达式匹配
     *
     * @param dateTime
     * @param conExpression cron规则
     * @return
     */
    public static boolean matchesCronExpression(final Date dateTime, final String conExpression) {
        // Unlike matchesSchedule, this method rejects a null or blank expression by throwing.
        if (dateTime == null) {
            throw new IllegalArgumentException("argumet dateTime is null");
        }

        if (conExpression == null) {
            throw new IllegalArgumentException("argumet conExpression is null");
        }

        if ("".equals(conExpression.trim())) {
            throw new IllegalArgumentException("argumet conExpression is empty");
        }

        CronFields conObj = parseExpression(conExpression.trim());

        return matchesFields(dateTime, conObj);
    }

    private static boolean matchesFields(Date dateTime, CronFields conObj) {
        // Calendar.getInstance uses the default time zone and locale, so every field below is read
        // in local time.
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);

        // 精确到秒
        if (!conObj.matchSecond(c.get(Calendar.SECOND))) {
            return false;
        }

        if (!conObj.matchMinute(c.get(Calendar.MINUTE))) {
            return false;
        }

        // 0~23，时段模式1下为一天中的半小时序号
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        // In slot mode 1 the hour field holds half-hour slot numbers from 0 to 47: 13:45 gives 13
        // * 60 + 45 = 825 minutes, and 825 / 30 = 27.
        if (conObj.slotMode == 1) {
            int minuteOfDay = hourOfDay * 60 + c.get(Calendar.MINUTE);
            hourOfDay = minuteOfDay / 30;
        }

        if (!conObj.matchHour(hourOfDay)) {
            return false;
        }

        // Calendar.DATE gives the day of the month starting at 1, while the month field compared
        // next starts at 0 for January.
        if (!conObj.matchDayOfMonth(c.get(Calendar.DATE))) {
            return false;
        }

        // 0~11
        if (!conObj.matchMonth(c.get(Calendar.MONTH))) {
            return false;
        }

        // Calendar.Sunday(每周中的类型) = 1
        if (!conObj.matchDayOfWeek(c.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }

        return true;
    }

    /**
     * 格式：秒 分 时 日 月 周[|时段模式]，每个字段为 *、? 或逗号分隔的数字
     *
     * @param conExpression
     * @return
     */
    private static CronFields parseExpression(String conExpression) {
        // 竖线后为时段模式
        int slotMode = 0;
        // Text after the first bar must be a plain integer, else Integer.parseInt throws; only
        // slot mode 1 changes matching.
        if (conExpression.contains("|")) {
            int barIndex = conExpression.indexOf('|');
            String slotModeStr = conExpression.substring(barIndex + 1);

            slotMode = Integer.parseInt(slotModeStr);
            conExpression = conExpression.substring(0, barIndex);
        }

        // 任意多个空格
        String[] arr = conExpression.split(" {1,}");
        // Fewer than six space-separated fields throws CronParseException; any fields beyond the
        // sixth are ignored.
        if (arr.length < 6) {
            throw new CronParseException("时间表达式有误 :" + conExpression);
        }

        CronFields conObj = new CronFields();

        conObj.slotMode = slotMode;
        conObj.secondField = arr[0];
        conObj.minuteField = arr[1];
        conObj.hourField = arr[2];
        conObj.dayOfMonthField = arr[3];
        conObj.monthField = arr[4];
        conObj.dayOfWeekField = arr[5];

        return conObj;
    }

    private static class CronFields {
        private String secondField;
        private String minuteField;
        private String hourField;
        private String dayOfMonthField;
        private String monthField;
        private String dayOfWeekField;

        private int slotMode;

        protected boolean matchSecond(int second) {
            return matchField(second, this.secondField);
        }

        protected boolean matchMinute(int minute) {
            return matchField(minute, this.minuteField);
        }

        protected boolean matchHour(int hour) {
            return matchField(hour, this.hourField);
        }

        /**
         * *表示不关心
         *
         * @param dayOfMonth
         * @return
         */
        protected boolean matchDayOfMonth(int dayOfMonth) {
            return matchField(dayOfMonth, this.dayOfMonthField);
        }

        protected boolean matchMonth(int month) {
            return matchField(month, this.monthField);
        }

        protected boolean matchDayOfWeek(int dayOfWeek) {
            return matchField(dayOfWeek, this.dayOfWeekField);
        }

        /**
         * "?" and "*" match any value; any other field must be integers separated by commas,
         * without spaces, since Integer.valueOf throws on other text.
         */
        protected boolean matchField(int value, String field) {
            if ("?".equals(field)) {
                return true;
            }

            if ("*".equals(field)) {
                return true;
            }

            String[] fieldArr = field.split(",");
            for (String fi : fieldArr) {
                if (value == Integer.valueOf(fi)) {
                    return true;
                }
            }

            return false;
        }
    }

    private static class CronParseException extends RuntimeException {
        private static final long serialVersionUID = 4931769980672027319L;

        public CronParseException(String msg) {
            super(msg);
        }
    }
}
