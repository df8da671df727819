package arc.gui.toolkit;

@SuppressWarnings("serial")
public class ActionFactory$ExUnknownAction extends Exception {
	public ActionFactory$ExUnknownAction(String type) {
		super("There is no action of type '"+type+"'");
	}
}
