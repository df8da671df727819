/*
 * Collects ParsedEntry objects in a list created on the first add.
 */
package archive;

import java.util.ArrayList;
import java.util.List;

public final class ParsedEntryList {
	
	private List entries = null;
	
	public final void addEntry(ParsedEntry e) {
		if ( this.entries == null )
			this.entries = new ArrayList();
		this.entries.add(e);
	}
}
