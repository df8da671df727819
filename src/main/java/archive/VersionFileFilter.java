/*
 * A FilenameFilter for File.list or listFiles that checks the prefix, then scans the rest of the
 * name character by character and returns false at the first disallowed one.
 */
package archive;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names made of the prefix followed by digits with at most one '.'.
 */
public final class VersionFileFilter implements FilenameFilter {

	private String prefix;

	public VersionFileFilter (String prefixName) {
		this.prefix = prefixName;
	}

	@Override
	public final boolean accept (File dir, String name) {
		if(name.startsWith (this.prefix) == false) {
			return false;
		} else {
			String suffix = name.substring (this.prefix.length ());
			boolean ok = true;
			int version_count = 0;
			int i = 0;
			// Digits pass and a dot passes once; anything else rejects. With prefix v, the names
			// v12 and v1.2 are accepted, v1.2.3 and v1a are rejected, and v alone is accepted
			// because an empty remainder passes.
			while(i < suffix.length()) {
				char ch;
				if(Character.isDigit (ch = suffix.charAt (i))) {
					i++;
				} else {
					if(ch == '.') {
						version_count++;
						if(version_count > 1) {
							return false;
						}
						i++;
					} else {
						return false;
					}
				}
			}
			if(ok == false) {
				return false;
			}
		}

		return true;
	}
}
