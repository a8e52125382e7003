/*
 * Formats Unix times given in seconds as readable strings pinned to the Europe/Rome time zone,
 * using one shared instance that builds its formatters once. Static helpers give the current time
 * in milliseconds or seconds and the device's UTC offset.
 */
package com.jalvanor.identikolor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	private static DateUtils _instance = null;

	/** Non va benissimo perchè la data userà il formato locale */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat dateFormatHumanWithSeconds;
	private SimpleDateFormat dateFormatHuman;
	private SimpleDateFormat dateFormatHumanOnlyDate;
	private SimpleDateFormat dateIdFormat;
	
	/**
	 * Every formatter gets the same fixed zone, so output does not follow the device's zone; month
	 * names and digits still follow the device locale.
	 */
	private DateUtils() {
		super();
		dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
		dateFormatHuman = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
		dateFormatHuman.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
		dateFormatHumanWithSeconds = new SimpleDateFormat("dd MMMM yyyy, HH:mm:ss", Locale.getDefault());
		dateFormatHumanWithSeconds.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
		dateIdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.getDefault());
		dateIdFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
		dateFormatHumanOnlyDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		dateFormatHumanOnlyDate.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
	}
	
	public final static DateUtils getInstance() {
		if (_instance == null) {
			_instance = new DateUtils();
		}
		return _instance;
	}
	
	public static String getLocalTimeZone() {
		// A Date holds an instant, so the GMT calendar does not change it. The formatter below has
		// no zone set and so prints the device's default offset, such as "+0100".
		Date currentLocalTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
	    SimpleDateFormat date = new SimpleDateFormat("Z");
	    String localTime = date.format(currentLocalTime);
		return localTime;
	}
	
	public static String getCurrentUTCTimeMillisAsString() {
		return String.valueOf(System.currentTimeMillis());
	}
	
	public static String getCurrentUTCTimestampAsString() {
		// Integer division truncates, so 1999 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	public static long getCurrentUTCTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public static long getCurrentUTCTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * value is in seconds and is scaled to milliseconds: 90 becomes 90000 ms, one minute thirty
	 * seconds past the epoch, shown in Rome time.
	 */
	public String formatAsReadableWithSeconds(long value) {
		Date date = new Date(value * 1000);
		return dateFormatHumanWithSeconds.format(date);
	}
	
	
	public String formatAsReadable(long value) {
		Date date = new Date(value * 1000);
		return dateFormatHuman.format(date);
	}
	
	public String formatAsReadableOnlyDate(long value) {
		Date date = new Date(value * 1000);
		return dateFormatHumanOnlyDate.format(date);
	}

	
}
