/*
 * Pairs a filter's literal value with an optional type that ArchiveXmlWriter writes as an
 * attribute.
 */
package archive;

public final class FilterSpec {

	public String value;
	public String type;

	public FilterSpec (String literal, String type) {
		this.value = literal;
		this.type = type;
	}
}
