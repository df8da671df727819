/*
 * Builds a table indexed by Fuzzy ordinal that gives 1 for MAYBE, 2 for UNKNOWN and 0 for any
 * other constant.
 */
package archive;

import arc.dtype.Fuzzy;

/**
 * Maps Fuzzy ordinals to switch case labels.
 */
public final class FuzzySwitchMap
{
	public static final int[] FUZZY_SWITCH_MAP = new int[Fuzzy.values().length];

	static
	{
		// NoSuchFieldError is caught so that a Fuzzy lacking this constant leaves the table
		// unchanged.
		try
		{
			FUZZY_SWITCH_MAP[Fuzzy.MAYBE.ordinal()] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			FUZZY_SWITCH_MAP[Fuzzy.UNKNOWN.ordinal()] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
	}
}
