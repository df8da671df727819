/*
 * A value type for e-mail addresses, registered under the name "email-address" with id 7. Values
 * pass through unchanged on parse, and toString gives their text form.
 */
package arc.dtype;

import archive.ValueType;

/**
 * E-mail address.
 */

public final class EmailAddressType extends ValueType
{
    static {
	new EmailAddressType();
    }

    @Override
    public final String getTypeName()
    {
	return "email-address";
    }

    @Override
    public final int getTypeId()
    {
	return 7;
    }

    /**
     * Can be null.
     */

    @Override
    public final Class getValueClass()
    {
	return null;
    }

    @Override
    public final String describe()
    {
	return "E-mail address of the form recipient@domain";
    }

    @Override
    public final String format2(Object o)
    {
	return o.toString();
    }

    @Override
    public final boolean isValid(String externalForm)
    {
	int atPos;
	// The only check is for an '@' anywhere, so "a@b" and even "@" count as valid.
	if ((atPos = externalForm.indexOf('@')) == -1) {
	    return false;
	}
	return true;
    }

    @Override
    public final Object parse(Object extForm)
    {
	return extForm;
    }
}
