/*
 * Runs each extractor in filters against the starting folder's name and gathers the metadata they
 * produce; required extractors add their elements directly, and each of the others has its
 * elements wrapped in one raw-xml element.
 */
package archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MetadataSearchList implements MatchRule
{
	public List filters;
	
	public final List listMatches(File parentDir, File startDir)
	{
		if (this.filters != null && this.filters.size()!= 0) {
			List metadata = new ArrayList();
			for (Iterator it = this.filters.iterator(); it.hasNext(); )
			{
				MetadataExtractor extractor = (MetadataExtractor) it.next();
				// Lenient extractors see the full absolute path, for example "/data/set1", and the
				// others only "set1".
				String name = (extractor.getLenient())?parentDir.getAbsolutePath() : parentDir.getName();
				List val = null;
				// parseMetadata runs only after matches accepts the name; a null or empty result
				// adds nothing.
				if (extractor.matches(name) && Util.isNotEmpty((Collection) (val = extractor.parseMetadata(name)))) {
					if (extractor.getRequired()) metadata.addAll(val);
					else {
						XmlElement optional = new XmlElement("raw-xml");
						optional.appendChildren(val);
						metadata.add(optional);
					}
				}
			}
			// Null when filters is null or empty; an empty list when nothing matched.
			return metadata;
		}
		else return null;
	}
}
