package archive;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Compare two java.util.Date values on a calendar basis, rather than a time basis.
 * Date values which are within 1 day of each other (time difference), but
 * also within the same calendar day, are considered equal.
 */
public final class DateComparator implements Comparator
{
	/**
	 * Compare two java.util.Date values.
	 */
	@Override
	public final int compare(Object o1, Object o2)
	{ 
		Date d1, d2;
		long diff = (d1=(java.util.Date ) o1).getTime()
				- (d2=(java.util.Date) o2).getTime();
		Calendar c;
		// Only dates within 24 hours of each other can compare equal, which keeps same-day-of-year
		// dates from different years apart.
		if (Math.abs(diff)<=1000L*60L*60L*24L)
		{
			(c = Calendar.getInstance()).setTime(d1);
			int day = c.get(Calendar.DAY_OF_YEAR);
			c.setTime(d2);
			if (day == c.get(Calendar.DAY_OF_YEAR)) return 0;
		}
		// Otherwise ordered by raw time difference.
		return Util.signOf(diff);
	}

}
