/*
 * Converts between Date and text in day-month-year forms such as dd-MMM-yyyy HH:mm:ss, and wraps a
 * Date together with its precision so values can be ordered. The public parse methods go through
 * parseWithDefaultLocale, which tries the LocaleHolder locale first and then English.
 * parseWithPattern picks a SimpleDateFormat pattern from the time, seconds and year flags.
 * parseFormatted then handles the keywords now, today and epoch; next it tries parseDefault for
 * text with a relative offset such as "+3day"; only after that does it fall back to the pattern
 * itself. parseRelative parses its base text through parseFormatted again, so an offset can sit on
 * another offset or on a keyword.
 */
package arc.utils;

import archive.Time;
import archive.DateComparator;
import archive.LocaleHolder;
import arc.dtype.Fuzzy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Holds a Date plus whether it carried a time and seconds; compareTo is the only method that reads
 * the two flags.
 */
public final class DateTime
  implements Comparable
{
  private Date date;
  private boolean hasTime;
  private boolean hasSeconds;
  
  static
  {
    Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
    new DateComparator();
  }
  
  public DateTime(Date date, boolean hasTime, boolean hasSeconds)
  {
    this.date = date;
    // The flags record the precision that the branches in compareTo use to compare values as
    // ranges.
    this.hasTime = hasTime;
    this.hasSeconds = hasSeconds;
  }
  
  /**
   * Compares by instant, but when this value is earlier it is treated as a span: a date-only value
   * covers the following day, and a value without seconds covers the following minute. Another
   * value inside that span, up to and including its end, compares equal. For example, a date-only
   * value at midnight against a value at 15:00 the same day gives 0 rather than -1. Throws
   * ClassCastException if obj is not a DateTime.
   */
  public final int compareTo(Object obj)
  {
    DateTime compareDate = (DateTime)obj;
    int result = this.date.compareTo(compareDate.date);
    // A zero or positive result is returned as is, so the span rules apply only when this date is
    // earlier.
    if (result >= 0) {
      return result;
    }
    if (!this.hasTime)
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime(this.date);
      // Field 6 is Calendar.DAY_OF_YEAR, so this adds one day, the span of a date-only value.
      cal.add(6, 1);
      Date plus24h = cal.getTime();
      if (plus24h.compareTo(compareDate.date) < 0) {
        return -1;
      }
      return 0;
    }
    if (!this.hasSeconds)
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime(this.date);
      // Field 12 is Calendar.MINUTE, so this adds one minute.
      cal.add(12, 1);
      Date plus60s = cal.getTime();
      if (plus60s.compareTo(compareDate.date) < 0) {
        return -1;
      }
      return 0;
    }
    // A value with full precision has no span, so an earlier date stays before the other.
    return -1;
  }
  
  public final Date getDate()
  {
    return this.date;
  }
  
  public static Date parse(String dateStr)
    throws ParseException
  {
    // A null zone leaves each formatter on the JVM default time zone.
    return parseInZone(dateStr, null);
  }
  
  public static Date parseInZone(String dateStr, TimeZone tz)
    throws ParseException
  {
    // Expects a time with seconds and leaves fourDigitYear false, so the yy patterns are used and
    // no year expansion follows.
    return parseWithDefaultLocale(dateStr, tz, true, true, false);
  }

  /**
   * Like parseInZone, but text that cannot be parsed gives null.
   */
  public static Date tryParse(String dateStr, TimeZone tz)
  {
    try {
      return parseInZone(dateStr, tz);
    } catch (ParseException ex) {
      return null;
    }
  }
  
  private static boolean needsFuzzyParse(String value, Fuzzy fuzzy)
  {
    // When the fuzzy flag is uncertain, a space in the text is taken to mean that a time part
    // follows the date.
    if (fuzzy.isUncertain())
    {
      int idx = value.indexOf(' ');
      if (idx == -1) {
        return false;
      }
      return true;
    }
    return fuzzy.isYes();
  }
  
  public static Date parseFuzzy(String text, TimeZone zone, Fuzzy fuzzy, boolean hasSeconds, boolean fourDigitYear)
    throws ParseException
  {
    // The fuzzy flag decides only whether a time is expected; the seconds and the year width come
    // from the caller.
    boolean hasTime = needsFuzzyParse(text, fuzzy);
    return parseWithDefaultLocale(text, zone, hasTime, hasSeconds, fourDigitYear);
  }
  
  private static Date parseWithDefaultLocale(String text, TimeZone zone, boolean hasTime, boolean hasSeconds, boolean fourDigitYear)
    throws ParseException
  {
    // If English also fails, the first failure is rethrown, so the error describes the attempt
    // made with the configured locale.
    try
    {
      return parseWithPattern(text, zone, hasTime, hasSeconds, fourDigitYear, LocaleHolder.getLocale());
    }
    catch (Throwable ex)
    {
      try
      {
        return parseWithPattern(text, zone, hasTime, hasSeconds, fourDigitYear, Locale.ENGLISH);
      }
      catch (Throwable ex2)
      {
        throw ex;
      }
    }
  }
  
  private static Date parseWithPattern(String text, TimeZone zone, boolean hasTime, boolean hasSeconds, boolean fourDigitYear, Locale locale)
    throws ParseException
  {
    String pattern;
    if (!hasTime)
    {
      // fourDigitYear picks yyyy; the two-digit patterns leave year placement to the usual
      // SimpleDateFormat yy rules.
      pattern = fourDigitYear ? "dd-MMM-yyyy" : "dd-MMM-yy";
    }
    else
    {
      if (hasSeconds)
      {
        // A '.' anywhere in the text selects the millisecond pattern, which always uses a
        // four-digit year.
        if (text.indexOf('.') == -1)
        {
          pattern = fourDigitYear ? "dd-MMM-yyyy HH:mm:ss" : "dd-MMM-yy HH:mm:ss";
        }
        else
        {
          pattern = "dd-MMM-yyyy HH:mm:ss.SSS";
        }
      }
      else {
        pattern = fourDigitYear ? "dd-MMM-yyyy HH:mm" : "dd-MMM-yy HH:mm";
      }
    }
    SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
    if (zone != null) {
      format.setTimeZone(zone);
    }
    // Lenient parsing lets out-of-range fields roll over, so a day of 32 moves into the next month
    // instead of failing.
    format.setLenient(true);
    return parseFormatted(format, text, zone, hasTime, hasSeconds, fourDigitYear);
  }
  
  private static Date parseWithFormat(DateFormat format, String text, TimeZone zone, boolean hasTime, boolean hasSeconds)
    throws ParseException
  {
    return parseFormatted(format, text, zone, hasTime, hasSeconds, false);
  }
  
  private static Date parseFormatted(DateFormat format, String text, TimeZone zone, boolean hasTime, boolean hasSeconds, boolean fourDigitYear)
    throws ParseException
  {
    if (text.equalsIgnoreCase("now")) {
      return Time.currentDate();
    }
    if (text.equalsIgnoreCase("today"))
    {
      TimeZone tz = zone == null ? TimeZone.getDefault() : zone;
      Date dt = Time.currentDate();
      Calendar cal = Calendar.getInstance(tz);
      cal.setTime(dt);
      // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so today is midnight at
      // the start of the current day in the chosen zone.
      cal.set(11, 0);
      cal.set(12, 0);
      cal.set(13, 0);
      cal.set(14, 0);
      return cal.getTime();
    }
    if (text.equalsIgnoreCase("epoch")) {
      return new Date(0L);
    }
    // parseDefault returns null when the text has no recognised offset suffix, and only then does
    // the pattern parse below run.
    Date result = parseDefault(text, zone);
    if (result != null)
    {
      if (fourDigitYear) {
        return expandTwoDigitYear(result);
      }
      return result;
    }
    String t = text;
    int idx = text.indexOf(' ');
    // A date without a space gets a zero time appended when the pattern expects one, so date-only
    // text still fits a time pattern. A space when no time is expected is rejected.
    if (idx == -1)
    {
      if (hasTime)
      {
        if (hasSeconds) {
          t = text + " 00:00:00";
        } else {
          t = text + " 00:00";
        }
      }
    }
    else if (!hasTime)
    {
      throw new ParseException("Unparseable date: '" + text + "': date only - unpexpected time specified.", t.indexOf(' '));
    }
    try {
      Date date = format.parse(t);
      if (date == null) {
        return null;
      }
      if (fourDigitYear) {
        return expandTwoDigitYear(date);
      }
      return date;
    }
    catch (ParseException e)
    {
      // The message names the whole original text, while the error offset comes from the padded
      // string t.
      throw new ParseException("Unparseable date: '" + text + "'", e.getErrorOffset());
    }
  }
  
  /**
   * Field 1 is Calendar.YEAR; a year of 100 or more is kept as parsed.
   */
  private static Date expandTwoDigitYear(Date date)
  {
    if (date == null) {
      return null;
    }
    Calendar cal = Calendar.getInstance();
    int now = cal.get(1);
    int nowCentury = now / 100;
    int thisYear = now % 100;
    cal.setTime(date);
    int y = cal.get(1);
    if (y >= 100) {
      return date;
    }
    // A year above the current two last digits goes to the previous century: with the current year
    // 2024, 87 becomes 1987, while 21 becomes 2021.
    if (thisYear < y) {
      y += (nowCentury - 1) * 100;
    } else {
      y += nowCentury * 100;
    }
    cal.set(1, y);
    return cal.getTime();
  }
  
  /**
   * Tries the offset form with the LocaleHolder locale, then English. Returns null when the text
   * has no offset, and rethrows the first failure if both attempts throw.
   */
  public static Date parseDefault(String text, TimeZone zone)
    throws ParseException
  {
    try
    {
      return parseDashFormat(text, zone, LocaleHolder.getLocale());
    }
    catch (Throwable ex)
    {
      try
      {
        return parseDashFormat(text, zone, Locale.ENGLISH);
      }
      catch (Throwable ex2)
      {
        throw ex;
      }
    }
  }
  
  private static Date parseDashFormat(String text, TimeZone zone, Locale locale)
    throws ParseException
  {
    // The base date before the offset is read with this four-digit-year pattern; parseFormatted
    // pads in a missing time first.
    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", locale);
    if (zone != null) {
      format.setTimeZone(zone);
    }
    format.setLenient(true);
    return parseRelative(format, text, zone, true, true);
  }
  
  /**
   * Parses a date followed by a '+' or '-' offset such as "+3day", or returns null if the text has no such offset.
   */
  private static Date parseRelative(SimpleDateFormat format, String text, TimeZone zone, boolean hasDate, boolean hasSeconds)
    throws ParseException
  {
    boolean forward = true;
    // The later of the last '+' and the last '-' splits the base from the offset, so the dashes
    // inside dd-MMM-yyyy are passed over when an offset follows them. Text holding only those
    // dashes yields a numstr with no unit, and the method returns null.
    int idx1 = text.lastIndexOf('+');
    int idx2 = text.lastIndexOf('-');
    if ((idx1 == -1) && (idx2 == -1)) {
      return null;
    }
    int index;
    if (idx1 > idx2)
    {
      index = idx1;
    }
    else
    {
      index = idx2;
      forward = false;
    }
    String datestr = text.substring(0, index).trim();
    String numstr = text.substring(index + 1).trim().toLowerCase();
    int iCalPart;
    // Units map to the Calendar fields 13 SECOND, 12 MINUTE, 10 HOUR, 6 DAY_OF_YEAR, 3
    // WEEK_OF_YEAR, 2 MONTH and 1 YEAR; the unit must end the text.
    if (numstr.endsWith("sec"))
    {
      iCalPart = 13;
      numstr = numstr.substring(0, numstr.length() - 3);
    }
    else if (numstr.endsWith("min"))
    {
      iCalPart = 12;
      numstr = numstr.substring(0, numstr.length() - 3);
    }
    else if (numstr.endsWith("hour"))
    {
      iCalPart = 10;
      numstr = numstr.substring(0, numstr.length() - 4);
    }
    else if (numstr.endsWith("day"))
    {
      iCalPart = 6;
      numstr = numstr.substring(0, numstr.length() - 3);
    }
    else if (numstr.endsWith("week"))
    {
      iCalPart = 3;
      numstr = numstr.substring(0, numstr.length() - 4);
    }
    else if (numstr.endsWith("month"))
    {
      iCalPart = 2;
      numstr = numstr.substring(0, numstr.length() - 5);
    }
    else if (numstr.endsWith("year"))
    {
      iCalPart = 1;
      numstr = numstr.substring(0, numstr.length() - 4);
    }
    else
    {
      return null;
    }
    int offset;
    try {
      // A count that is not an integer returns null, so the text goes on to the pattern parse as a
      // plain date.
      offset = Integer.parseInt(numstr.trim());
    } catch (Throwable ex) {
      return null;
    }
    // A base with no time, such as dd-MMM-yyyy alone, becomes that date at 00:00:00 before the
    // offset is added; a base that cannot be parsed throws rather than returning null.
    Date baseD = parseWithFormat(format, datestr, zone, true, true);
    if (baseD == null) {
      return null;
    }
    Calendar c = Calendar.getInstance();
    c.setTime(baseD);
    if (forward)
      c.add(iCalPart, offset);
    else {
      // A '-' sign adds the negated count, so "-2hour" moves two hours back.
      c.add(iCalPart, -offset);
    }
    return new Date(c.getTimeInMillis());
  }
  
  public static String nowAsString(boolean withMillis)
  {
    return format(Time.currentDate(), true);
  }
  
  public static String format(Date date, boolean withMillis)
  {
    if (date == null) {
      return null;
    }
    SimpleDateFormat format;
    if (withMillis) {
      // Month names follow the LocaleHolder locale, the same locale parseDefault tries first.
      format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleHolder.getLocale());
    } else {
      format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.getLocale());
    }
    return format.format(date);
  }
  
  public static String formatTimestamp(Date date)
  {
    // "HH" is the 24-hour clock, so 01:00 and 13:00 give different strings.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
    // Uses the JVM default zone and locale; within one zone the digit-only result sorts as text in
    // time order.
    return format.format(date);
  }
}
