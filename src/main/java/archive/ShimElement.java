package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

/**
 * A shim is an element that has no content and is simply a way of
 * positioning surrounding elements.
 */
public final class ShimElement extends UiElement {

	/**
	 * Reads only the common attributes; any children are still parsed by the base class.
	 */
	public ShimElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
	}

	@Override
	public final String tagName() {
		return "shim";
	}

	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new ShimElement(xml);
	}

	@Override
	public final int getWeight() {
		// Replaces the base weight of 9 when the anchor is missing or unknown.
		return 3;
	}

}
