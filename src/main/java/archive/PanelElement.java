/*
 * UI element for the "panel" tag. UiElement's constructor parses its attributes, actions and child
 * components, and it reports a layout weight of 3 instead of the default 9.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class PanelElement extends UiElement {

	public PanelElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
	}

	@Override
	public final String tagName() {
		return "panel";
	}

	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new PanelElement(xml);
	}

	@Override
	public final int getWeight() {
		return 3;
	}

}
