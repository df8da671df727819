/*
 * Builds a service description from the server's XML element: the name attribute, texts for
 * description and access, and the input and output bounds under "data". A missing "data" element
 * or missing bound gives 0, "execute" defaults to "local", and "can-abort" defaults to false.
 * hasInputs and hasOutputs report true when either bound is positive.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Describes a service offered by the server, read from its XML description.
 */
public final class CommandInfo {
	public String	name;
	public String	description;
	public int		inMin;
	public int		inMax;
	public int		outMin;
	public int		outMax;
	public XmlElement definition;
	public String  access;
	public String executionMode;
	public boolean canAbort;
	public final boolean hasInputs() {
		// True if either bound is positive, e.g. inMin 0 and inMax 1 still counts as having
		// inputs.
		return inMin > 0 || inMax > 0;
	}
	public final boolean hasOutputs() {
		return outMin > 0 || outMax > 0;
	}
	public CommandInfo(String name) {
		this.name = name;
	}
	public CommandInfo(XmlElement e) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		name        = e.getAttribute("name").formatValue(null);
		description = e.selectText("description");
		XmlElement data = e.selectElement("data", false);
		if (data == null) {
			inMin = inMax = outMin = outMax = 0;
		} else {
			inMin  = data.selectIntOr("in-min", 0);
			inMax  = data.selectIntOr("in-max", 0);
			outMin = data.selectIntOr("out-min", 0);
			outMax = data.selectIntOr("out-max", 0);
		}
		definition 	 = e.selectElement("definition", false);
		access       = e.selectText("access");
		executionMode= e.selectStringOr("execute", "local");
		canAbort     = e.selectBooleanOr("can-abort", false);
	}
}
