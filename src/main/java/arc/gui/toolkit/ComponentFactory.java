/*
 * Builds UI elements from XML. Each XML element's local name selects a registered prototype, whose
 * createElement produces the instance. A static block registers nine built-in prototypes, each
 * constructed with a null argument and keyed by the tag name it reports. create must find an entry
 * for the local name, or it throws before any element is built.
 */
package arc.gui.toolkit;

import archive.ButtonComponent;
import archive.FieldElement;
import archive.ImageElement;
import archive.LineElement;
import archive.MetaElement;
import archive.PanelElement;
import archive.ShimElement;
import archive.TextElement;
import archive.UiElement;
import archive.WindowElement;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public final class ComponentFactory {

	/**
	 * @return the UiElement specified by the xml document
	 *	       or a class which derrives from UiElement
	 */
	public static UiElement create(XmlElement xml) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		// The element's local name, not an attribute, selects the prototype, and names with no
		// entry raise ExUnknownComponent.
		UiElement factory = (UiElement)registry.get(xml.localName);
		if(factory == null) {
			throw new ComponentFactory.ExUnknownComponent(xml.localName);
		}
		return factory.createElement(xml);
	}

	private static Map registry = new HashMap();

	static {
		// Any failure here, including a duplicate tag name, is printed and ignored, and every
		// prototype after the failing one stays unregistered.
		try {
			// register built-in types
			register(new WindowElement(null));
			register(new MetaElement(null));
			register(new PanelElement(null));
			register(new ShimElement(null));
			register(new LineElement(null));
			register(new TextElement(null));
			register(new ImageElement(null));
			register(new ButtonComponent(null));
			register(new FieldElement(null));
			
			
		} catch ( Throwable t ) {
			t.printStackTrace();
		}
	}

	/**
	 * Keys by tagName, so two prototypes reporting the same tag trigger ExExists and only the
	 * first is kept.
	 */
	private static synchronized void register(UiElement factory) throws ComponentFactory.ExExists {
		if ( registry.containsKey(factory.tagName()) ) {
			throw new ComponentFactory.ExExists(factory.tagName());
		}
		registry.put(factory.tagName(), factory);
	}

    @SuppressWarnings("serial")
    public static class ExExists extends Exception{
    	public ExExists(String type) {
    		super("The GUI component type '"+type+"' has already been registered.");
    	}
    }

    @SuppressWarnings("serial")
    public static class ExUnknownComponent extends Exception {
    	public ExUnknownComponent(String type) {
    		super("There is no GUI component of type '"+type+"'");
    	}
    }
}
