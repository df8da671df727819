/*
 * Writes archive settings as one archive element through an XmlSource. The element holds the
 * expand flag, an optional namespace, one element per suffix filter and per expression filter, the
 * template when it has text, and inherit-licences when it is set.
 */
package archive;

import java.util.Iterator;
import java.util.List;

/**
 * Archive settings that are written as XML.
 */
public final class ArchiveXmlWriter {

	/**
	 * Elements must be FilterSpec objects, or the cast in writeXml throws ClassCastException.
	 */
	@SuppressWarnings ("rawtypes")
	public List filterExpressions;

	@SuppressWarnings ("rawtypes")
	public List filterSuffixes;

	public String template;
	public boolean inheritLicences;

	public String  namespace;

	/**
	 * Private and never reassigned here, so every document carries expand as true.
	 */
	private boolean expand = true;

	public final void writeXml (XmlSource writer) {

		writer.startTag("archive", (String[]) null);
		writer.writeBoolean("expand", this.expand);

		if(this.namespace != null)
			writer.writeElementText ("namespace", null, this.namespace);

		if(this.filterSuffixes != null) {
			Iterator iter = this.filterSuffixes.iterator();
			while(iter.hasNext()) {
				FilterSpec spec = (FilterSpec) iter.next();
				// The type attribute is passed as a name/value pair only when spec.type is set;
				// otherwise the element has no attributes.
				writer.writeElementText("filter-suffix", spec.type != null ? new String[] {
					"type", spec.type
				} : null, spec.value);
			}
		}

		if(this.filterExpressions != null) {
			Iterator iter = this.filterExpressions.iterator();
			while(iter.hasNext()) {
				FilterSpec spec = (FilterSpec) iter.next();
				writer.writeElementText("filter-expression", spec.type != null ? new String[] {
					"type", spec.type
				} : null, spec.value);
			}
		}

		if(Util.hasText(this.template)) {
			writer.writeElementText("template", null, this.template);
		}

		// Only true is written; a false value produces no element at all.
		if(this.inheritLicences) {
			writer.writeBoolean("inherit-licences", this.inheritLicences);
		}

		// Closes the archive tag opened at the start, so every child above lands inside it.
		writer.endElement ();
	}
}
