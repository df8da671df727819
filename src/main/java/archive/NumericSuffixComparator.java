/*
 * Orders files by the integer that follows a fixed name prefix, so numbered names sort by value
 * rather than as text.
 */
package archive;

import java.io.File;
import java.util.Comparator;

public final class NumericSuffixComparator implements Comparator {

	private String prefix;

	public NumericSuffixComparator (String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final int compare (Object o1, Object o2) {
		File f1 = (File) o1, f2 = (File) o2;
		String n1 = f1.getName ().substring (this.prefix.length ());
		String n2 = f2.getName ().substring (this.prefix.length ());
		// Each name must be the prefix followed by an int, or parseInt throws
		// NumberFormatException. With prefix log, log9 sorts before log10, which plain string
		// order would not do.
		return Integer.parseInt (n1) - Integer.parseInt (n2);
	}
}
