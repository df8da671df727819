/*
 * Action factory whose build method turns an action XML element into a StyleAction.
 */
package archive;

import arc.gui.toolkit.ActionFactory;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class StyleActionFactory extends ActionFactory {

	@Override
	public final EventAttributeValidator build(XmlElement xml) throws ExSyntaxError, ExInvalid {
		return new StyleAction(xml);
	}

}
