/*
 * Splits a millisecond count into days, hours, minutes, seconds and milliseconds, and formats the
 * result as "[d ]hh:mm:ss.mmm". Sums and totals are computed by converting the fields back into
 * milliseconds.
 */
package archive;

import java.text.NumberFormat;

public final class TimeSpan
{
	public int     days, hours, minutes, seconds;
	private int millis;

	private TimeSpan(int days, int hours, int minutes, int seconds, int millis)
	{
		this.days    =    days;
		this.hours   =   hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.millis  = millis;
	}

	@Override
	public String toString()
	{
		// Example: 90061001 ms is 1 day, 1 h, 1 min, 1 s and 1 ms, which prints as "1
		// 01:01:01.001"; the day part is omitted when zero.
		String text = "";
		if (days > 0) text += days + " ";
		NumberFormat f = NumberFormat.getIntegerInstance();
		f.setMinimumIntegerDigits(2);
		text = text + f.format(hours) + ":";
		text = text + f.format(minutes) + ":" + f.format(seconds) + ".";
		f.setMinimumIntegerDigits(3);
		text = text + f.format(millis);
		return text;
	}

	public static TimeSpan fromMillis(long millis)
	{
		int  days, hours, minutes, seconds;
		// Each unit is subtracted from millis before the next is taken, so every field holds only
		// its own remainder.
		days    = (int) (millis/(1000L*60*60*24));
		hours   = (int) ((millis-=(days*1000L*60*60*24))/                        (1000L*60*60));
		minutes = (int) ((millis-=(hours*1000*60*60))/(1000*60));
		seconds = (int) ((millis-=(minutes*1000*60))/1000);
		return new TimeSpan(days, hours, minutes, seconds, (int) (millis-=(seconds*1000)));
	}

	private long totalMillis()
	{
		// The long cast and the long day term keep the sum in long arithmetic.
		return ((((((long) millis+seconds*1000)+minutes*1000*60)+hours*1000*60*60)+days*1000L*60*60*24));
	}  


	public final double totalSeconds()
	{
		return totalMillis()/(double)1000;
	}

public static TimeSpan sum(TimeSpan t1, TimeSpan t2)
{
  // A null argument yields the other argument, so two nulls give null.
  return t1 == null ? t2 : t2 == null ? t1 : fromMillis(t1.totalMillis()+t2.totalMillis());
}
}
