/*
 * Formats and parses dates with three fixed patterns: date-time, date only and time only.
 * SimpleDateFormat holds mutable state, so each pattern lives in a ThreadLocal and every thread
 * gets its own instance, created by initialValue on first get.
 */
package cn.garravan.valririo.checkout.discount4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	private static ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT =new ThreadLocal<SimpleDateFormat>(){
		@Override
		protected SimpleDateFormat initialValue(){
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	private static ThreadLocal<SimpleDateFormat> DATE_FORMAT  =new ThreadLocal<SimpleDateFormat>(){
		@Override
		protected SimpleDateFormat initialValue(){
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	
	private static ThreadLocal<SimpleDateFormat> TIME_FORMAT  =new ThreadLocal<SimpleDateFormat>(){
		@Override
		protected SimpleDateFormat initialValue(){
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("HH:mm:ss");
		}
	};
	public static String formatDate(Date date) {
		// A null date gives an empty string rather than an exception.
		if(date==null){return "";}
		return DATE_FORMAT.get().format(date);
	}
	public static Date parseDateTime(String dateTime) throws ParseException {
		try{
			return DATE_TIME_FORMAT.get().parse(dateTime);
		}catch(ParseException pe){
			// Text that does not fit the date-time pattern is retried as date only; if that also
			// fails, its ParseException reaches the caller.
			return parseDate(dateTime);
		}
	}
	public static Date parseDate(String date) throws ParseException {
		return DATE_FORMAT.get().parse(date);
	}
	public static Date parseTime(String time) throws ParseException {
		return TIME_FORMAT.get().parse(time);
	}

}
