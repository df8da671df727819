/*
 * Parses, validates, normalizes, formats and describes date values, optionally with a time of day.
 * Each instance holds a Fuzzy setting plus includeSeconds and includeMillis flags. Together these
 * choose the patterns used by createFormat and format2, the help text from describe, and whether
 * isSameType treats two instances as equal. Text is parsed by DateTime in the JVM default time
 * zone, and isValid is parse with every failure mapped to false.
 */
package archive;

import arc.dtype.Fuzzy;
import arc.utils.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A ValueType which represents the DATE datatype. */
public final class DateType extends ValueType {
    private static DateType DEFAULT;
    private static String DATE_TIME_HELP;
    private static String DATE_HELP;

    static {
        DateType dt = new DateType();
        dt.setFuzzy(false);
        // DEFAULT is built through the no-argument constructor, so it allows fuzzy values
        // (Fuzzy.YES).
        DEFAULT = new DateType();
        DateType dt2 = new DateType();
        dt2.setFuzzy(true);
        dt2.includeMillis = true;
        // The epoch text embedded here is formatted once, at class initialisation, with the
        // LocaleHolder locale and the default time zone of that moment.
        DATE_TIME_HELP = "Date in the format 'DD-MMM-YYYY' or 'DD-MMM-YYYY HH:MM:SS' with a 24 hour clock. The time is optional. Dates use the proleptic Gregorian and Julian calendar. Dates also support the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of time values (" + formatEpoch() + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]";
        DATE_HELP = "Date in the format 'DD-MMM-YYYY'. Dates use the proleptic Gregorian and Julian calendar. Dates also support the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of date values (" + formatDateOnly(new Date(0)) + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]";
        TimeZone.getTimeZone("UTC");
    }

    public DateType() {
        this(Fuzzy.YES);
    }

    /**
     * Create a new instance of this class specifying if
     * fuzzy dates are allowed.
     */
    public DateType(Fuzzy fuzzy) {
        this.fuzzy = fuzzy;
    }
    private void setFuzzy(boolean fuzzy) {
        this.fuzzy = Fuzzy.of(fuzzy);
    }

    @Override
    public final boolean isSameType(ValueType t2) {
        if (!super.isSameType(t2))
            return false;
        DateType ct2 = (DateType) t2;
        // Besides a matching type name, the fuzzy mode and both precision flags must agree, so a
        // fuzzy and a non-fuzzy date type are different types.
        if (!this.fuzzy.equals(ct2.fuzzy))
            return false;
        if (this.includeSeconds != ct2.includeSeconds)
            return false;
        if (this.includeMillis != ct2.includeMillis)
            return false;
        return true;
    }
    @Override
    public final boolean isValid(String data) {
        if (data == null)
            return false;
        try {
            // parse throws on text it cannot read; both that and a null result count as invalid. A
            // null argument returns false before parse is reached.
            Date dt = (Date) parse(data);
            if (dt == null)
                return false;

            return true;
        } catch (Throwable ce) {
            return false;
        }
    }
    @Override
    public final Object parse(Object data) throws ParseException {
        if (data instanceof Date)
            return data;
        String name = data.toString();
        // Text is read by DateTime.parseFuzzy using the default zone, this type's fuzzy mode and
        // the includeSeconds flag.
        return DateTime.parseFuzzy(name, TimeZone.getDefault(), fuzzy, includeSeconds, false);
    }

    @Override
    public final String normalize(String input) throws ParseException {
        if (input == null) {
            return input;
        } else if (input.equalsIgnoreCase("now")) {
            SimpleDateFormat sdf = createFormat();
            return sdf.format(Time.currentDate());
        } else if (input.equalsIgnoreCase("today")) {
            // today is always rendered as a date only, whatever the fuzzy mode.
            SimpleDateFormat sdf =
                new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.getLocale());
            return sdf.format(Time.currentDate());
        } else if (input.equalsIgnoreCase("epoch")) {
            return formatEpoch();
        } else {
            // Other text is reformatted only if DateTime.tryParse reads it; otherwise it falls
            // through and is returned exactly as entered.
            Date dt = DateTime.tryParse(input, null);
            if (dt != null) {
                SimpleDateFormat sdf = createFormat();
                return sdf.format(dt);
            }
        }

        return input;
    }

    private SimpleDateFormat createFormat() {
        String dateFormatString;
        // A time part is added only when fuzzy.isYes() holds. With the default includeSeconds of
        // true the pattern is dd-MMM-yyyy HH:mm:ss, and any other fuzzy mode gives date only.
        if (fuzzy.isYes()) {
            if (includeSeconds)
                dateFormatString = "dd-MMM-yyyy HH:mm:ss";
            else
                dateFormatString = "dd-MMM-yyyy HH:mm";
        } else {
            dateFormatString = "dd-MMM-yyyy";
        }
        SimpleDateFormat sdf =
            new SimpleDateFormat(dateFormatString, LocaleHolder.getLocale());
        return sdf;
    }


    /**
     * @return the representation returned by formatDate() for time zero.
     */
    private static String formatEpoch() {
        // Date(0) is the Java epoch instant rendered in the default time zone, so the shown day
        // and hour shift with that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.getLocale());
        return sdf.format(new Date(0));
    }

    public static Date parseDate(String name) throws ParseException {
        return DateTime.parseInZone(name, TimeZone.getDefault());
    }
    public static Date parseDateLenient(String name) throws ParseException {
        return DateTime.parseInZone(name, TimeZone.getDefault());
    }
    @Override
    public final String describe() {
        // YES, MAYBE and UNKNOWN get the date-time help; NO and any other value get the date-only
        // help.
        switch (fuzzy) {
            case YES :
            case MAYBE :
            case UNKNOWN :
                return DATE_TIME_HELP;
            case NO :
                return DATE_HELP;
            default:
                return DATE_HELP;
        }
    }
    @Override
    public final int getTypeId() {
        return 4;
    }
    @Override
    public final String getTypeName() {
        return "date";
    }

    public static String formatDate(Date data) {
        return formatDate(data, false);
    }

    public static String formatDate(Date data, boolean extendedMillis) {
        if (data == null)
            return null;
        // extendedMillis appends milliseconds as ".SSS"; a null date has already returned null
        // above.
        if (extendedMillis) {
            DateFormat sdf =
                new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleHolder.getLocale());
            return sdf.format(data);
        } else {
            DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.getLocale());
            return sdf.format(data);
        }
    }
    public static String formatDateMinutes(Date data) {
        if (data == null)
            return null;
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", LocaleHolder.getLocale());
        return sdf.format(data);
    }
    public static String formatDateOnly(Date data) {
        if (data == null)
            return null;
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.getLocale());
        // formatWith repeats the null check, so it can also be called directly with a nullable
        // date.
        return formatWith(sdf, data);
    }

    private static String formatWith(DateFormat sdf, Date data) {
        if (data == null)
            return null;
        return sdf.format(data);
    }
    @Override
    public final String format2(Object data) {
        // A String is taken as already formatted and is returned unchanged.
        if (data instanceof String)
            return (String) data;
        Date dt = (Date) data;
        // A FuzzyDateValue supplies its own text. Other dates use the pattern picked by fuzzy mode
        // and the precision flags; for example, fuzzy YES with seconds and without millis gives
        // dd-MMM-yyyy HH:mm:ss.
        if (dt instanceof FuzzyDateValue) {
            FuzzyDateValue fdv = (FuzzyDateValue) dt;
            return fdv.toString();
        } else if (fuzzy.isYes()) {
            if (includeSeconds) {
                if (includeMillis) {
                    DateFormat sdf =
                        new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
                    return sdf.format(dt);
                } else {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    return sdf.format(dt);
                }
            } else {
                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                return sdf.format(dt);
            }
        } else {
            return formatWith(new SimpleDateFormat("dd-MMM-yyyy"), dt);
        }
    }
    @Override
    public final Class getValueClass() {
        return Date.class;
    }
    /**
     * Set by the constructors or setFuzzy, and read by parse, createFormat, describe, format2 and
     * isSameType.
     */
    private Fuzzy fuzzy;
    /**
     * By default fuzzy formats keep seconds but drop milliseconds; in this class only the static
     * initializer sets includeMillis.
     */
    private boolean includeSeconds = true;
    private boolean includeMillis = false;
}
