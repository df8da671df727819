package archive;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.util.Collection;
import java.util.Vector;

/**
 * Base of the XML-driven UI elements; the constructor reads the common attributes and then calls
 * parseChildren(), which subclasses may narrow.
 */
public abstract class UiElement {
	
	public abstract String tagName();
	
	public abstract UiElement createElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid;
	
	public int getWeight() {
		return 9;
	}
	
	private static int nextId = 0;
	
	/**
	 * Synchronized so concurrent constructors never receive the same id.
	 */
	private static synchronized int nextId() {
		return nextId++;
	}
	
	// Child elements.
	private Collection children;
	
	// Child actions.
	private Collection actions;
	private void addAction(EventAttributeValidator action) {
		if(this.actions == null) this.actions = new Vector();
		this.actions.add(action);
	}

	// Layout of children: 0 any, 1 horizontal, 2 vertical.
	private int layout;
	
	/**
	 * Width from the @width attribute, or -1 if it is absent.
	 */
	int width;
	
	public UiElement(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		// A null element builds a bare instance with no id, children or actions; MetaElement
		// relies on this.
		if(xml == null) return;
		
		nextId();
		
		String title = xml.selectText("@title");

		String styleSelector = xml.selectText("@style");

		String activeStyleSelector = xml.selectText("@active-style");

		this.children = null;

		int row = xml.selectIntOr("@row", -1);
		int col = xml.selectIntOr("@column", -1);

		this.width = xml.selectIntOr("@width", -1);
		int height = xml.selectIntOr("@height", -1);

		new Margins(xml);

		// The weight is queried when the anchor is missing or unknown.
		String alignment = xml.selectText("@anchor");
		// Anchor names are matched case-insensitively, so "North" counts as known.
		if(alignment == null || !(alignment.equalsIgnoreCase("center")
				|| alignment.equalsIgnoreCase("northeast")
				|| alignment.equalsIgnoreCase("northwest")
				|| alignment.equalsIgnoreCase("north")
				|| alignment.equalsIgnoreCase("southeast")
				|| alignment.equalsIgnoreCase("southwest")
				|| alignment.equalsIgnoreCase("south")
				|| alignment.equalsIgnoreCase("east")
				|| alignment.equalsIgnoreCase("west"))) {
			this.getWeight();
		}
		
		String layout = xml.selectText("@layout");
		// A missing @layout gives 0; an unrecognised value leaves the field as it was, which is 0
		// for a new instance.
		if(layout == null) {
			this.layout = 0;
		} else {
			if(layout.equalsIgnoreCase("any"))			this.layout = 0;
			else if(layout.equalsIgnoreCase("horizontal"))	this.layout = 1;
			else if(layout.equalsIgnoreCase("vertical"))		this.layout = 2;
		}

		String tip = xml.selectText("@tip");

		boolean resizable = xml.selectBooleanOr("@resize", true);
		
		// Runs last, while the subclass constructor has not yet run, so an override must not
		// depend on subclass fields.
		this.parseChildren(xml);
	}

	/**
	 * Parses all child elements into actions and child components.
	 * Subclasses may override this, e.g. to only call parseActions().
	 */
	protected void parseChildren(XmlElement xml) throws ExUnknownAction, ExUnknownComponent, ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		
		// Reset first so that calling this again replaces the earlier results instead of adding to
		// them.
		this.children = null;
		this.actions = null;
		
		// Add child elements.
		Collection<XmlElement> elements = xml.children;
		if(elements != null && elements.size() != 0) {
			for(XmlElement e : elements) {
				// Children named "action" in any case become actions; every other child is built
				// as a component through ComponentFactory.
				if(e.localName.equalsIgnoreCase("action")) {
					this.addAction(ActionFactory.create(e));
				} else {
					UiElement child = ComponentFactory.create(e);

					// Initialize child list if it's null.
					if(this.children == null) this.children = new Vector();

					// Insert child into collection.
					switch(this.layout) {
					case 1:
						int rightChildIndex = this.children.size() - 1;
						break;
					case 2:
						int topChildIndex = children.size() - 1;
						break;
					}

					// Children keep document order whatever the layout value is.
					this.children.add(child);
				}
			}
		}
	}

	/**
	 * Parses action elements. Subclasses should only call this method if
	 * they are going to override parseChildren() to process their own
	 * elements, and they do not call the base class's version (since
	 * parseChildren() handles both actions and children).
	 */
	protected final void parseActions(XmlElement xml) throws ExUnknownAction, ExSyntaxError, ExInvalid {
		// Only "action" children are read here; other children are ignored.
		this.actions = null;
		Collection<XmlElement> actions;
		if((actions = xml.selectElements("action")) != null) {
			for(XmlElement a : actions) {
				this.addAction(ActionFactory.create(a));
			}
		}
	}
	
}
