/*
 * Looks up header values by name in a list of HeaderEntry objects, ignoring case and returning the
 * first match or null.
 */
package archive;

import java.util.List;

public class HeaderTable {
	
	private List headers;

	public HeaderTable(Size size, List headers) {
		this.headers = headers;
		
	}
	
	public final String getHeader(String name) {
		if(headers == null) return null;
		for(int i = 0; i < headers.size(); i++) {
			HeaderEntry header;
			if((header = (HeaderEntry)headers.get(i)).getKey().equalsIgnoreCase(name)) return header.getValue();
		}
		return null;
	}
	
}
