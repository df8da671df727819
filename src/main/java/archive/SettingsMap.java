/*
 * Wraps a raw Map of settings with typed getters. getString converts any stored value through
 * toString. getBoolean falls back to a default for a missing or null entry.
 */
package archive;

import java.util.Map;

public final class SettingsMap
{
	public Map values;
	

	public SettingsMap(Map values)
	{
		this.values = values;
	}

	
	public final String getString(String key)
	{
		Object result = values . get ( key );
		if ( result != null ) 
			return result.toString();
		else 
			return null;
	}
	
	
	public final Boolean getBoolean(String name, Boolean default_)
	{
		Object queryResult = values . get ( name );
		Boolean value = null;
		if ( queryResult != null )
			value = (Boolean) queryResult;
		
		if (value == null)
			return default_;

		return value;
	}
}
