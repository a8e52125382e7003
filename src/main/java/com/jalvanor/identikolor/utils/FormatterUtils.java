/*
 * Builds number and date formatters from the device's default locale. It uses fixed patterns for
 * amounts, percentages and integers, and the locale's short date and date-time styles widened to
 * four-digit years. Each call makes a new formatter, so callers never share a returned
 * NumberFormat or DateFormat.
 */
package com.jalvanor.identikolor.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 
 * Formattatori
 * 
 */
public class FormatterUtils {
	public static String formatAmounts(double amount) {
		// The pattern keeps at least two and at most three decimals, with thousands grouping. In
		// an English locale 1234.5 gives "1,234.50" and 1234.5678 gives "1,234.568"; separators
		// follow the locale.
		NumberFormat df = DecimalFormat.getNumberInstance();
		((DecimalFormat) df).applyPattern("###,###,##0.00#");
		return df.format(amount);
	}
	
	public static NumberFormat getAmountsFormatter() {
		NumberFormat df = DecimalFormat.getNumberInstance();
		((DecimalFormat) df).applyPattern("###,###,##0.00#");
		return df;
	}
	
	public static String formatPercentage(double amount) {
		// Up to three decimals, with no trailing zeros. The value is not multiplied by 100, so
		// 12.5 gives "12.5".
		NumberFormat df = DecimalFormat.getNumberInstance();
		((DecimalFormat) df).applyPattern("##0.###");
		return df.format(amount);
	}
	
	public static NumberFormat getPercentageFormatter() {
		NumberFormat df = DecimalFormat.getNumberInstance();
		((DecimalFormat) df).applyPattern("##0.###");
		return df;
	}
	
	public static String formatInteger(double amount) {
		// No decimals, so the value is rounded: 1234.6 gives "1,235" in an English locale.
		NumberFormat df = DecimalFormat.getNumberInstance();
		((DecimalFormat) df).applyPattern("###,###,##0");
		return df.format(amount);
	}
	
	public static String formatDateShort(Date amount) {
		DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
		if (df instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String pattern = sdf.toLocalizedPattern();
			// Short styles often carry a two-digit year, such as "M/d/yy", which this turns into
			// "M/d/yyyy". The instanceof check leaves other DateFormat kinds unchanged.
			if (!pattern.contains("yyyy") && pattern.contains("yy")) {
				pattern = pattern.replace("yy", "yyyy");
				sdf.applyPattern(pattern);
			}
		}
		return df.format(amount);
	}
	
	public static Date parseDate(String amount) throws ParseException {
		DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
		if (df instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String pattern = sdf.toLocalizedPattern();
			// Parsing widens the year the same way, so input is read against the four-digit-year
			// form of the locale's short date.
			if (!pattern.contains("yyyy") && pattern.contains("yy")) {
				pattern = pattern.replace("yy", "yyyy");
				sdf.applyPattern(pattern);
			}
		}
		return df.parse(amount);
	}

	public static Date parseDateYYYYMMDD(String amount) throws ParseException {
		// Uses the default time zone and lenient parsing, so an out-of-range day rolls into the
		// next month instead of failing.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.parse(amount);
	}
	
	public static String formatTimeStampShort(Date amount) {
		DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());
		if (df instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String pattern = sdf.toLocalizedPattern();
			if (!pattern.contains("yyyy") && pattern.contains("yy")) {
				pattern = pattern.replace("yy", "yyyy");
				sdf.applyPattern(pattern);
			}
		}
		return df.format(amount);
	}
	
}
