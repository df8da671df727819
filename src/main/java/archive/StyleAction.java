/*
 * Action that reads a style child text from its action XML element.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class StyleAction extends EventAttributeValidator {
	
	public StyleAction(XmlElement xml) throws ExSyntaxError, ExInvalid {
		super(xml);
		xml.selectText("style");
	}

}
