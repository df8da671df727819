/*
 * UI element for the "text" tag with layout weight 5. After UiElement's shared parsing it reads
 * the element's own text value through getValueAs.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class TextElement extends UiElement {

	@Override
	public final String tagName() {
		return "text";
	}
	
	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new TextElement(xml);
	}

	@Override
	public final int getWeight() {
		return 5;
	}

	public TextElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
		
		// Null input returns before reading the value, since there is no element to read.
		if(xml == null) return;

		String text = xml.getValueAs(null);
	}

}
