/*
 * Mutable date-time fields that date() converts through Calendar, plus a milliseconds-to-seconds
 * helper.
 */
package arc.platform;

import java.util.Calendar;
import java.util.Date;

public class DateTime
{
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        public int milliseconds;
        public Date date() {
                final Calendar cal;
                // Uses the default time zone, so the same fields give different instants on
                // differently configured hosts.
                cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                // Calendar months count from 0, so month must be 0 for January.
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);
                cal.set(Calendar.MILLISECOND, milliseconds);
                return cal.getTime();
        }
        public static double milliToSeconds(long milli) {
                // Dividing by 1000.0 keeps the fraction: 1500 gives 1.5.
                return milli / 1000.0;
        }
}
