/*
 * Predicate over files that FileUtils.countNotMatching applies to each non-directory file.
 */
package archive;

import java.io.File;

public interface FileMatcher
{
	public boolean matches(File potentialDescendent);
}
