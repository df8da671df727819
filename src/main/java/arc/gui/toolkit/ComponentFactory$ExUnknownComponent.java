package arc.gui.toolkit;

@SuppressWarnings("serial")
public class ComponentFactory$ExUnknownComponent extends Exception {
	public ComponentFactory$ExUnknownComponent(String type) {
		super("There is no GUI component of type '"+type+"'");
	}
}
