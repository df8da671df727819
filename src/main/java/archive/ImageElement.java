/*
 * UI element for the "image" tag. After UiElement's shared parsing it reads the source and
 * rollover attributes, and it keeps the default layout weight of 9.
 */
package archive;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class ImageElement extends UiElement {
	
	public ImageElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		super(xml);
		
		// Null input skips the attribute reads.
		if(xml == null) return;
		
		String source = xml.selectText("@source");

		String rollover = xml.selectText("@rollover");
	}
	
	@Override
	public final UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		return new ImageElement(xml);
	}

	@Override
	public final String tagName() {
		return "image";
	}

}
