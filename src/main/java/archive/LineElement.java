/*
 * UI element for the "line" tag, built from XML through UiElement's shared parsing, with a layout
 * weight of 3 instead of the default 9.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class LineElement extends UiElement {
	public LineElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
	}

	@Override
	public final String tagName() {
		return "line";
	}

	/**
	 * Creates a fresh LineElement from the given XML.
	 */
	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new LineElement(xml);
	}

	@Override
	public final int getWeight() {
		return 3;
	}
}
