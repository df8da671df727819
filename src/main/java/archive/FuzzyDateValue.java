/*
 * A Date holding the same instant as its source, whose toString hands formatting to a DateType
 * method chosen by the showDate and showTime flags.
 */
package archive;

import java.util.Date;

/**
 * A Date whose string form is produced by DateType.
 */
public final class FuzzyDateValue extends Date
{
	private boolean
		showDate = true,
		showTime = true,
		showZone = false;

	// ----------------------------------------------------------
	public FuzzyDateValue( Date const_date )
	{
		// Copies only the millisecond time of the given Date; a null argument throws here.
		super( const_date.getTime() );
	}

	// ----------------------------------------------------------
	public FuzzyDateValue( long date )
	{
		super( date );
	}

	// ----------------------------------------------------------
	@Override
	public final String toString()
	{
		// Both flags start true and no code in this class changes them, so this calls formatDate
		// with false.
		if ( showDate )
		{	if (showTime)
				return DateType.formatDate( this, false );
			else
				return DateType.formatDateMinutes( this );
		}
		else
			return DateType.formatDateOnly( this );
	}
}
