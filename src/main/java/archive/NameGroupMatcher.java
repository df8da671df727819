/*
 * Groups neighbouring files of a cursor by a key, either the first regex group or the name up to
 * its first dot, and tests each file against an ordered filter list. process checks a group: it
 * stops at the first file with a different key and succeeds once every enabled filter has matched
 * some file. compile builds a group: it marks each matched file visited, which process then skips,
 * and, if recursive, passes the group with an output name and fresh metadata to the processor's
 * compileList.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Groups files sharing a base name (or the first group of a name pattern) and
 * matches them against a set of filters.
 * <p/>
 * This filter succeeds if every enabled filter matched at least one file of
 * the group.
 */
public final class NameGroupMatcher extends FileTask {

	/**
	 * When false, no key is computed and every file of the cursor counts as one group.
	 */
	private boolean groupByName = true;
	private boolean caseSensitive = true;
	/**
	 * Optional; its first capture group, or the whole name when it has no groups, is the key.
	 * Names that fail to match are kept out of filter testing.
	 */
	private Pattern namePattern;
	private String  outputName;
	private List    filters;
	/**
	 * Number of enabled filters, fixed at construction; process succeeds only when this many
	 * distinct enabled filters have matched.
	 */
	private int     matchedCount;

	public NameGroupMatcher (String id, List list, boolean groupByName, boolean caseSensitive, String input, String outputName) {
		super (null);
		this.filters = list;
		int n = 0;
		// Every list element must be a FileTask, or the cast throws ClassCastException.
		for(int i = 0; i < list.size(); i++) {
			if(((FileTask) list.get(i)).enabled)
				n++;
		}
		this.matchedCount = n;
		this.groupByName = groupByName;
		this.caseSensitive = caseSensitive;
		// The case-insensitive flag applies both to pattern matching and to key comparison.
		if(input != null) {
			if(caseSensitive)
				this.namePattern = Pattern.compile (input);
			else
				this.namePattern = Pattern.compile (input, Pattern.CASE_INSENSITIVE);
		}
		this.outputName = outputName;
	}

	@Override
	public final boolean hasDepth () {
		return true;
	}

	/**
	 * Cuts at the first dot, so archive.tar.gz and archive.txt both give archive, a name without a
	 * dot is returned whole, and .profile gives the empty string.
	 */
	private static String baseName (File file) {
		String name = file.getName ();
		int n = name.indexOf ('.');
		if(n == -1)
			return name;
		else
			return name.substring (0, n);
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) throws IOException {

		int index = 0;
		File file;
		String id = null;
		BitSet matches = null;
		int n = 0;

		// The loop relies on fileAt returning null past the last file.
		while((file = cursor.fileAt (index++)) != null) {

			// Files already marked visited by compile are skipped without ending the group.
			if(cursor.isVisited (file))
				continue;

			boolean ignore = false;
			String key = null;

			if(this.groupByName) {
				if(this.namePattern != null) {
					Matcher matcher = this.namePattern.matcher (file.getName ());
					if(matcher.matches ()) {
						int nrGroups = matcher.groupCount ();
						// With pattern ([a-z]+)_\d+ the name ab_12 gives key ab; a pattern with no
						// groups gives the whole name.
						key = nrGroups > 0 ? matcher.group (1) : matcher.group (0);
					} else
						ignore = true;
				} else {
					key = baseName (file);
				}

				// The first key fixes the group. The first later file with a different key ends
				// the scan, including a file whose name fails the pattern and so has a null key,
				// so the files of a group must be adjacent in cursor order.
				if(id != null) {
					if(this.caseSensitive) {
						if(!id.equals (key)) {
							break;
						}
					} else {
						if(!id.equalsIgnoreCase (key)) {
							break;
						}
					}
				} else
					id = key;

			}

			if(!ignore) {
				boolean matched = false;

				// Filters are tried in list order and only the first that accepts the file is
				// credited, so one file never counts toward two filters.
				for(int i = 0; i < this.filters.size(); i++) {
					FileTask filter = (FileTask) this.filters.get (i);
					if(filter.process (processor, new SingleFileCursor (file))) {
						if(matches == null) {
                            matches = new BitSet (this.filters.size ());
                        }
						// Each filter counts at most once; a disabled filter still sets its bit
						// but never adds to n.
						if(!matches.get (i)) {
                            matches.set (i);
                            if (filter.enabled) n++;
                        }
						matched = true;
						break;
					}
				}

				// index is already incremented, so index == 1 means the first file. When a pattern
				// is in use and that file matched no filter, the group fails at once.
				if(this.groupByName && this.namePattern != null && !matched && index == 1) {
					break; // the first file must match
				}
			}

			// Stops early once every enabled filter has been seen; with 3 enabled filters, the
			// scan ends at the third distinct match.
			if(n == this.matchedCount)
				break; // all enabled filters matched
		}

		// With no file matched at all, the result is false even when matchedCount is 0.
		if(matches == null)
			return false;

		if(n < this.matchedCount)
			return false;

		return true;
	}

	/**
	 * Collects the group that starts at the cursor, marks its matched files visited, and, if
	 * recursive, hands them to the processor.
	 */
	@Override
	public final boolean compile (FileSystemCompiler processor, FileCursor cursor, FileVisitor visitor, boolean recurse, boolean ignoreExceptions) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {

		File file;
		int index = 0;
		ArchiveInfo metaInfo;
		String id = null;
		List group = new ArrayList (this.filters.size ());

		file = cursor.next (); // either file or null

		while(file != null) {

			String key = null;
			boolean ignore = false;

			if(this.groupByName) {

				if(this.namePattern != null) {
					Matcher matcher = this.namePattern.matcher (file.getName ());
					if(matcher.matches ())
						key = matcher.groupCount () > 0 ? matcher.group (1) : matcher.group (0);
					else
						ignore = true;
				} else {
					key = baseName (file);
				}

				// The same key rule as in process ends the group at the first file with a
				// different or null key.
				if(id != null) {
					if(this.caseSensitive) {
						if(!id.equals (key))
							break;
					} else {
						if(!id.equalsIgnoreCase (key)) 
							break;
					}
				} else
					id = key;
			}

			if(!ignore) {

				boolean matched = false;

				for(int i = 0; i < this.filters.size(); i++) {
					FileTask filter = (FileTask) this.filters.get (i);
					if(filter.process (processor, new SingleFileCursor (file))) {
						matched = true;
						break;
					}
				}

				// Only files accepted by some filter are marked visited and grouped; unmatched
				// files stay unvisited.
				if(matched) {
					cursor.markVisited (file);
					group.add (file);
				}
			}

			file = cursor.fileAt (index++);
		}

		if(isRecursive()) {

			String outname;

			// The output path is the first grouped file's parent plus outputName, or plus the
			// group key, or the parent alone; for example, parent /data with key scan gives /data,
			// then the separator, then scan.
			if(this.outputName != null)
				outname = ((File)group.get (0)).getAbsoluteFile ().getParent () + FileSystemCompiler.separator + this.outputName;
			else {
				if(this.groupByName)
					outname = ((File)group.get (0)).getAbsoluteFile ().getParent () + FileSystemCompiler.separator + id;
				else
					outname = ((File)group.get (0)).getAbsoluteFile ().getParent ();
			}

			// Metadata is created fresh for each group; applyMetadata fills it from the first
			// grouped file only.
			metaInfo = new ArchiveInfo ();

			if(!Util.isEmpty (group))
				applyMetadata (this, (File) group.get (0), metaInfo);

			processor.compileList (this, outname, group, visitor, metaInfo, recurse, ignoreExceptions);
		}

		// Returns true whether or not anything was grouped or compiled.
		return true;
	}
}
