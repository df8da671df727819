package arc.gui.toolkit;

@SuppressWarnings("serial")
public class ActionFactory$ExExists extends Exception{
	public ActionFactory$ExExists(String type) {
		super("The action type '"+type+"' has already been registered.");
	}
}
