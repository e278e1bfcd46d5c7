/*
 * Holds one instant as a Date, a millisecond count, a Calendar and a cached string in the pattern
 * stringFormat. Constructors and setters keep these fields in step by recomputing them from
 * whichever value changed, and the getters read fields or calendar parts.
 */
package art.rinagu.meterbill;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDate {

	/**
	 * The Z is a quoted literal, so no offset is written or read. Formatting and parsing both use
	 * the default time zone.
	 */
	public static final String stringFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private Date mDate;
	private long millis;
	private String formatedDate;

	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	public MyDate() {
		Date nowDate = new Date();
		initDateMillis(nowDate.getTime());
	}

	public MyDate(long date) {
		initDateMillis(date);
	}

	/**
	 * If the string cannot be parsed, mDate, millis and formatedDate keep null, 0 and null. The
	 * text getters then return empty strings, and changeDate cannot run because it needs
	 * formatedDate.
	 */
	public MyDate(String date_str) {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());
		this.mDate = getDateFromString(date_str);
		if (this.mDate != null) {
			this.millis = this.mDate.getTime();
			calendar.setTimeInMillis(this.millis);
			formatedDate = dateFormat.format(this.mDate );
		}
	}

	private void initDateMillis(long millis) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		dateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());

		this.millis = millis;

		this.mDate = getDateFromMillis(millis);
		formatedDate = dateFormat.format(this.mDate);
	}

	private Date getDateFromMillis(long millis) {
		Date tempDate = null;
		try {
			tempDate = new Date(millis);
		}
		catch (Exception ignored) {}
		return tempDate;
	}

	public Date getDateFromString(String date_str) {
		Date toDate;
		SimpleDateFormat dateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());
		// Tries stringFormat first and then the Date(String) constructor. A null or empty string,
		// or one that both reject, gives null.
		if ((date_str != null) && (!date_str.isEmpty())) {
			try {
				toDate = dateFormat.parse(date_str);
			} catch (ParseException e) {
				try {
					toDate = new Date(date_str);
				} catch (Exception ex)
				{
					toDate = null;
				}
			}
			return toDate;
		}
		return null;
	}

	/**
	 * Month is 1-based here because it is written into the string, whereas setNewDate and getMonth
	 * use 0-based Calendar months. Values are zero-padded, so year 987 becomes 0987 and month 3
	 * becomes 03, and substring(10) keeps the existing time part from the T onward.
	 */
	public void changeDate(int day, int month, int year) {
		// Replace the date part of the formatted string, keeping the time part
		formatedDate = String.format(Locale.getDefault(),"%04d", year) + "-" + String.format(Locale.getDefault(), "%02d", month) + "-" + String.format(Locale.getDefault(), "%02d", day) + formatedDate.substring(10);
		this.mDate = getDateFromString(formatedDate);
		if (this.mDate != null) {
			this.millis = this.mDate.getTime();
			calendar.setTimeInMillis(this.millis);
		}
	}

	public void setNewDate(int day, int month, int year) {
		this.calendar.set(year, month, day);
		this.mDate = this.calendar.getTime();
		this.millis = this.mDate.getTime();
	}

	public void setNewTime(int hours, int min, int sec) {
		this.calendar.set(this.getYear(), this.getMonth(), this.getDay(), hours, min, sec);
		this.mDate = this.calendar.getTime();
		this.millis = this.mDate.getTime();
	}

	public long getMillis() {
		return this.millis;
	}

	/**
	 * Changes only millis; mDate, calendar and the getters keep the previous instant.
	 */
	public void setMillis(long millis) {
		this.millis = millis;
	}

	public String getMedShort() {
		String _retDate = "";
		if (mDate != null) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM,
					DateFormat.SHORT);
			_retDate = dateFormat.format(mDate);
		}
		return _retDate;
	}

	public String getShortDate() {
		String _retDate = "";
		if (mDate != null) {
			DateFormat dateFormat = DateFormat.getDateInstance(
					DateFormat.SHORT);
			_retDate = dateFormat.format(mDate);
		}
		return _retDate;
	}

	public String getFormatedDate() {
		if (this.mDate != null) {
			formatedDate = dateFormat.format(this.mDate );
			return formatedDate;
		}
		return "";
	}

	public String getShortShort() {
		String _retDate = "";
		if (mDate != null) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(
					DateFormat.SHORT,
					DateFormat.SHORT);
			_retDate = dateFormat.format(mDate);
		}
		return _retDate;
	}

	public int getDay() {
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return this.calendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return this.calendar.get(Calendar.YEAR);
	}

	public int getHour() {
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return this.calendar.get(Calendar.MINUTE);
	}

	public int getSec() {
		return this.calendar.get(Calendar.SECOND);
	}
}
