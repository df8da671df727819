/*
 * Action that reads a "to" child text and a "new" flag that defaults to false.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class NavigateAction extends EventAttributeValidator {
	
	public NavigateAction(XmlElement xml) throws ExSyntaxError, ExInvalid {
		super(xml);
		
		xml.selectText("to");
		xml.selectBooleanOr("new", false);
	}

}
