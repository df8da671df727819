/*
 * Parses the configured name with a parser for the configured metadata format and returns the
 * result in a list, wrapped in a raw-xml element unless rawOutput is set.
 */
package archive;

import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MetadataFormatSearch implements MatchRule
{
	private String name;
	private MetadataFormatParserFactory.Format format;
	private boolean rawOutput;
	
	public MetadataFormatSearch(String name, MetadataFormatParserFactory.Format format, boolean rawOutput)
	{
		this.name = name;
		this.format = format;
		this.rawOutput = rawOutput;
	}
	
	public final List listMatches(File parentDir, File startDir)
	{
		// Returns null when name or format is missing, and an empty list when the parser returns
		// null.
		if (this.name != null && this.format != null) {
			List metadata = new ArrayList();
			
			MetadataParser parser = TextUtil.createParser(format);
	        XmlElement result = parser.parse(this.name);
	        if (result != null) {
	            if (this.rawOutput) metadata.add(result);
	            else {
				    XmlElement rawXml = new XmlElement("raw-xml");
					rawXml.appendChild(result);
					metadata.add(rawXml);
				}
	        }
 
			return metadata;
		}
		else return null;
	}
}
