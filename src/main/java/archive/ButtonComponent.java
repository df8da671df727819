/*
 * Builds a button UI element from an XML element. The constructor hands the element to the
 * UiElement base, then reads its active style, label text and optional image child, and wraps that
 * child in an ImageElement. createElement makes a new ButtonComponent for a given element, tagName
 * reports the "button" tag, and parseChildren treats the element's children only as actions.
 */
package archive;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ButtonComponent extends UiElement {

    /**
     * Null when the element has no image child or when the element itself is null.
     */
    private ImageElement image;

    public ButtonComponent(XmlElement element)
            throws ActionFactory.ExUnknownAction,
            ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid {

        super(element);

        // A null element stops here, after the base constructor has run, so image keeps its
        // default null.
        if (element == null) {
            return;
        }

        String style = element.selectText("style/active");
        String label = element.selectText("label");

        // The image child is optional: when it is absent image is set to null, and otherwise it is
        // wrapped in an ImageElement.
        XmlElement imgElem = element.selectElement("image", false);
        if (imgElem == null) {
            this.image = null;
        } else {
            this.image = new ImageElement(imgElem);
            int imageWidth = this.image.width;
        }
    }

    @Override
    public final UiElement createElement(XmlElement element)
            throws ActionFactory.ExUnknownAction,
            ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid {
        return new ButtonComponent(element);
    }

    @Override
    public final String tagName() {
        return "button";
    }

    @Override
    protected final void parseChildren(XmlElement element)
            throws ActionFactory.ExUnknownAction, ExSyntaxError, XPath.ExInvalid {

        parseActions(element);
    }
}
