/*
 * Prints one summary line for each consumed file, built from the construct name, the rule name and
 * the archive info's fields, metadata and expansion settings. It then hands the same arguments to
 * the next visitor and returns that visitor's answer, or true when there is none.
 */
package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Used for debugging, simply outputs information about the files being consumed
 * to a PrintStream, before passing control off to a subsequent FileVisitor for
 * further processing. 
 */
public final class LoggingConsumer implements FileVisitor
{
	private PrintStream out;
	private FileVisitor next;
	 
	public LoggingConsumer(PrintStream out, FileVisitor next)
	{
		this.out = out;
		this.next = next;
	}
	
	public boolean visit(FileTask options, String ruleName, ArchiveInfo info, ArchiveOutput stream)
	throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("Consume: " + ruleName + " ");
		sb.append("[");
		sb.append("construct: " + options.name);
		// The fields print under these labels: comment as name, author as logical, version as
		// encapsulation.
		if (info.comment != null) sb.append(", name: " + info.comment);
		sb.append(", logical: "  + info.author);
		sb.append(", encapsulation: "  + info.version);
		
		if (info.hasEntries())
		{
			sb.append(", metadata: "+metadataSummary(info.entries));
		}
		
		if (info.config != null)
		{
			sb.append(", expand-archive");
			// The braces appear only when namespace or at least one of the two filter lists is
			// set.
			if (info.config.namespace != null || info.config.filterSuffixes != null || info.config.filterExpressions != null)
			{
				sb.append(" { ");
				if (info.config.namespace != null) sb.append("namespace: " + info.config.namespace);
				if (info.config.filterSuffixes != null) {
					for (FilterSpec fs : (List<FilterSpec>) info.config.filterSuffixes) {
						sb.append(" expression: "+ fs.value + ((fs.type != null) ? (" ("+fs.type+")") : ""));
					}
				}
				if (info.config.filterExpressions != null) {
					for (FilterSpec fs : (List<FilterSpec>) info.config.filterExpressions) {
						sb.append(" suffix: "+ fs.value + ((fs.type != null) ? (" ("+fs.type+")") : ""));
					}
				}
				
				sb.append(" } ");
			}
		}
		
		sb.append("]");
		
		out.println(sb.toString());
		
		// Printing happens before forwarding, so the line appears even if the next visitor then
		// throws.
		if (next != null) return next.visit(options, ruleName, info, stream); 
		else return true;
	}
		
	/**
	 * Lists each metadata element by its local name, but names a raw-xml wrapper by its first
	 * child, so entries [raw-xml holding dc, geo] print as "[raw-xml/dc, geo]"; returns null for
	 * null entries.
	 */
	private static List metadataSummary(List entries)
	{
		List names = null;
		if (entries != null) {
			names = new ArrayList();
			for (Iterator e = entries.iterator(); e.hasNext(); )
			{
				XmlElement elem = (XmlElement) e.next();
				if (elem.localName.equals("raw-xml")) {
					XmlElement child = null;
					try {
						child = elem.getChild(0);
					} catch(Throwable t) {
						child = null;
					}
					if (child != null) names.add("raw-xml/"+child.localName);
				}
				else {
					names.add(elem.localName);
				}
			}
		}
		return names;
	}
}
