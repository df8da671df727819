/*
 * Converts byte counts to short readable strings in decimal units (powers of 1000) or binary units
 * (powers of 1024), and parses such strings back into a count. Each formatter picks the largest
 * unit the value strictly exceeds, divides by it and rounds to two decimals with Math.round.
 * parseSize reads a number followed by one of the same unit suffixes. The shared DecimalFormat is
 * the only state.
 */
package archive;

import java.text.DecimalFormat;

public final class DataSizes
{
	/**
	 * Drops trailing zeros, so 2.0 prints as "2". DecimalFormat is not thread-safe, so concurrent
	 * callers synchronize on this one shared instance.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("###.##");

	/**
	 * The comparisons are strict, so exactly 1000 stays "1000 bytes" while 1500 becomes 1.5 and
	 * prints "1.5 KB".
	 */
	public static String formatBytes(long bytes)
	{
		if (bytes < 0 ) return "-";
		// Long.MAX_VALUE is treated as unlimited, and parseSize maps the same text back to it.
		if (bytes == Long.MAX_VALUE) return "infinity bytes";
		final double rounded;
		// Example: 1234567 exceeds 1000000, so 1.234567 * 100 = 123.4567 rounds to 123, which
		// gives 1.23 and prints "1.23 MB".
		if (bytes>1000000000000000000L) rounded = Math.round((bytes/(double)1000000000000000000L)*100.0)/100.0;
		else if (bytes>1000000000000000L) rounded = Math.round((bytes/(double)1000000000000000L)*100.0)/100.0;
		else if (bytes>1000000000000L) rounded = Math.round((bytes/(double)1000000000000L)*100.0)/100.0;
		else if (bytes>1000000000L) rounded = Math.round((bytes/(double)1000000000L)*100.0)/100.0;
		else if (bytes>1000000L) rounded = Math.round((bytes/(double)1000000L)*100.0)/100.0;
		else if (bytes>1000L) rounded = Math.round((bytes/(double)1000L)*100.0)/100.0;
		else rounded = bytes;
		final String formatted;
		synchronized (decimalFormat) { formatted = decimalFormat.format(rounded); }
		// The unit is chosen with the same thresholds as the scaling chain above, so both chains
		// must change together; a count of 1 gives "1 byte" and 0 gives "0 bytes".
		return formatted + " " + (bytes>1000000000000000000L?"EB":bytes>1000000000000000L?"PB":bytes>1000000000000L?"TB":bytes>1000000000L?"GB":bytes>1000000L?"MB":bytes>1000L?"KB":(bytes==1)?"byte":"bytes");
	}

	public static String formatBinaryBytes(long bytes)
	{
		if (bytes < 0 ) return "-";
		if (bytes == Long.MAX_VALUE) return "infinity bytes";
		final double rounded;
		// The thresholds are exact powers of two (2^60 down to 2^10), so 1536 gives 1.5 KiB, but
		// exactly 1024 stays in bytes.
		if (bytes>1152921504606846976L) rounded = Math.round((bytes/(double) (1L<<60))*100.0)/100.0;
		else if (bytes>1125899906842624L) rounded = Math.round((bytes/(double) (1L<<50))*100.0)/100.0;
		else if (bytes>1099511627776L) rounded = Math.round((bytes/(double) (1L<<40))*100.0)/100.0;
		else if (bytes>1073741824L) rounded = Math.round((bytes/(double) (1L<<30))*100.0)/100.0;
		else if (bytes>1048576L) rounded = Math.round((bytes/(double) (1L<<20))*100.0)/100.0;
		else if (bytes>1024L) rounded = Math.round((bytes/(double) (1L<<10))*100.0)/100.0;
		else rounded = bytes;
		// The double is concatenated with Double.toString rather than the shared DecimalFormat, so
		// whole values keep ".0": 2048 gives "2.0 KiB" and 500 gives "500.0 bytes".
		return rounded + " " + (bytes>1152921504606846976L?"EiB":bytes>1125899906842624L?"PiB":bytes>1099511627776L?"TiB":bytes>1073741824L?"GiB":bytes>1048576L?"MiB":bytes>1024L?"KiB":(bytes==1)?"byte":"bytes");
	}
	
	/**
	 * Divides bytes by over, then scales the quotient down by the largest power of 1000 it exceeds
	 * and rounds to two decimals, without reporting which power was used; 5000 over 2 is 2500,
	 * which is returned as 2.5.
	 */
	public static double ratio(double bytes, double over)
	{
		final double val; 
		// A zero numerator is checked first, so 0 over 0 yields 0.0, while any other value over 0
		// yields Double.MAX_VALUE.
		if (bytes == 0.0) return 0.0;
		else if (over == 0.0) return Double.MAX_VALUE;
		else if ((val=bytes/over) > 1000000000000000000D)
			return Math.round(        (val/1000000000000000000D)*100D) / 100D;
		else if (val > 1000000000000000D)
			return Math.round(                    (val/1000000000000000D) * 100D) / 100D;
		else if (val > 1000000000000D)
			return Math.round(                val/1000000000000D * 100D) / 100D;
		else if ( val>1000000000D)                    
			return Math.round(        (val/1000000000D) *         100D) / 100D;
		else if ( val>1000000D)
			return Math.round(          (val/1000000D) *     100D) / 100D;
		else if ( val>1000D)     
			return Math.round(        (val/1000D) *   100D) / 100D;
		// Quotients of 1000 or less are returned unrounded.
		return val;
	}
	
	/**
	 * Returns only a unit label, chosen from bytes per second with the same thresholds as
	 * formatBytes; 5000 bytes over 2 seconds is 2500, which gives "KB/s".
	 */
	public static String formatRate(double bytes, double time)
	{
		// Zero bytes or zero time returns before any division takes place.
		if (bytes == 0 || time == 0) return "bytes/s";
		else
		{
			double val = bytes/time;
			return (val>1000000000000000000D?"EB":val>1000000000000000D?"PB":val>1000000000000D?"TB":val>1000000000D?"GB":val>1000000D?"MB":val>1000D?"KB":val==1D?"byte":"bytes") + "/s";
		}
	}
	
	public static long parseSize(String s)
	{
		int idx;
		// Any failure, including a null argument or a bad number, is turned into a single checked
		// Exception that names the input, and sneakyThrow throws it without a declaration.
		try {
		// Upper-casing makes suffixes case-insensitive; the text before the first match is
		// trimmed, parsed as a double, multiplied and truncated to long, so "1.5 kb" gives 1500.
		final String u = s.toUpperCase();
		if (u.equals("INFINITY BYTES")) return Long.MAX_VALUE;
		
		// Decimal suffixes are tested before binary ones; no binary suffix contains a decimal one
		// (GIB holds no GB), so this order cannot send a binary value down a decimal branch.
		if ((idx = u.indexOf("EB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000000000000000000D);
		if ((idx = u.indexOf("PB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000000000000000D);
		if ((idx = u.indexOf("TB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000000000000D);
		if ((idx = u.indexOf("GB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000000000D);
		if ((idx = u.indexOf("MB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000000D);
		if ((idx = u.indexOf("KB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1000D);
		
		if ((idx = u.indexOf("EIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1152921504606846976D);
		if ((idx = u.indexOf("PIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1125899906842624D);
		if ((idx = u.indexOf("TIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1099511627776D);
		if ((idx = u.indexOf("GIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1073741824D);
		if ((idx = u.indexOf("MIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1048576D);
		if ((idx = u.indexOf("KIB")) != -1) return (long) (Double.parseDouble(u.substring(0,idx).trim())*1024D);

		// A bare B, as in "512 bytes", needs an integer count, so "1.5 B" is rejected.
		if ((idx = u.indexOf("B")) != -1) return Long.parseLong(u.substring(0,idx).trim());
		// With no B anywhere, the original untrimmed string must be a plain integer such as
		// "4096".
		return Long.parseLong(s);
		
		} catch (Throwable t) { throw sneakyThrow(new Exception("Invalid data size '"+s+"': " + t.getMessage())); }
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The cast is unchecked and erased, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) t;
	}

}
