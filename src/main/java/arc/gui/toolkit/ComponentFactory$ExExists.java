package arc.gui.toolkit;

@SuppressWarnings("serial")
public class ComponentFactory$ExExists extends Exception{
	public ComponentFactory$ExExists(String type) {
		super("The GUI component type '"+type+"' has already been registered.");
	}
}
