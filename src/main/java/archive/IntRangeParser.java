/*
 * Parses a setting as a decimal int and checks it against an inclusive range fixed at
 * construction. Failures are raised as a checked Exception through Lombok's @SneakyThrows, so
 * parse can throw them even though its signature declares none.
 */
package archive;

import lombok.SneakyThrows;

public final class IntRangeParser implements ConfigValueParser
{
	private int minValue;
	
	private int maxValue;
	
	
	public IntRangeParser(int minimumValue, int maximumValue)
	{
		this.minValue = minimumValue;
		// Both the minimum and the maximum limit the accepted range.
		this.maxValue = maximumValue;
	}
	
	
	@SneakyThrows
	private Integer parseInteger(String name, String value)
	{
		int integerValue;
		try {
			// Any parse failure, including a null value or text such as "12a", is rethrown as an
			// Exception naming the setting and the raw value.
			integerValue = Integer.parseInt(value);
		}
		catch (Throwable t) {
			throw new Exception("Expected integer for: " + name + ", found: " + value);
		}

		// Both bounds are inclusive. With range [1,10], the values 1 and 10 pass and 11 fails.
		if ((integerValue < minValue) || (integerValue > maxValue))
			throw new Exception("Expected integer for: " + name + ", in the range [" + minValue + "," + maxValue + "] found: " + value);
		
		// Autoboxed to Integer, so parse returns a non-null Integer.
		return integerValue;
	}
	
	
	@Override
	public final Object parse(String nameHint, String value)
	{
		return parseInteger(nameHint, value);
	}
}
