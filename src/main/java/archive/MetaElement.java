/*
 * UI element for the "meta" tag that parses nothing from its XML. The constructor passes null to
 * UiElement, whose constructor returns at once, so no attributes, actions or children are read.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class MetaElement extends UiElement {

	public MetaElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(null);
	}

	@Override
	public final String tagName() {
		return "meta";
	}

	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new MetaElement(xml);
	}
}
