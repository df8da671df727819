/*
 * UI element for the "field" tag with layout weight 5; it reads the label and value child text.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class FieldElement extends UiElement {

	@Override
	public final String tagName() {
		return "field";
	}
	
	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new FieldElement(xml);
	}

	@Override
	public final int getWeight() {
		return 5;
	}

	public FieldElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
		
		if(xml == null) return;
		
		xml.selectText("label");
		xml.selectText("value");
	}

	/**
	 * The base constructor calls this override, so only action children are parsed here; other
	 * child elements are not built into components.
	 */
	@Override
	protected final void parseChildren(XmlElement xml) throws ExUnknownAction, ExSyntaxError, ExInvalid {
		super.parseActions(xml);
	}

}
