/*
 * Maps action type names to factories that turn an XML element into an EventAttributeValidator.
 * Loading the class fills the registry with the navigate and style factories. create then reads
 * the element's type attribute and hands the element to the matching factory's build.
 */
package arc.gui.toolkit;

import archive.EventAttributeValidator;
import archive.NavigateActionFactory;
import archive.StyleActionFactory;
import archive.XmlElement;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionFactory {

	public static EventAttributeValidator create(XmlElement xml) throws ActionFactory.ExUnknownAction, ExSyntaxError, XPath.ExInvalid {
		String type = xml.selectText("@type");
		// A type with no registered factory gets null here and is reported as ExUnknownAction.
		ActionFactory factory = (ActionFactory)registry.get(type);
		if ( factory == null ) {
			throw new ActionFactory.ExUnknownAction(type);
		}
		return factory.build(xml);
	}

	private static Map registry = new HashMap();

	static {
		// A registration failure is printed and swallowed, so the class still loads but later
		// types stay unregistered.
		try {
			// register built-in types
			register("navigate", new NavigateActionFactory());
			register("style", new StyleActionFactory());
		} catch ( Throwable t ) {
			t.printStackTrace();
		}
	}

	/**
	 * A second factory for an existing name throws ExExists, and the first one stays in effect.
	 */
	private static synchronized void register(String type, ActionFactory factory) throws ActionFactory.ExExists {
		if ( registry.containsKey(type) ) {
			throw new ActionFactory.ExExists(type);
		}
		registry.put(type, factory);
	}

	public abstract EventAttributeValidator build(XmlElement xml) throws ExSyntaxError, XPath.ExInvalid;

    @SuppressWarnings("serial")
    public static class ExExists extends Exception{
    	public ExExists(String type) {
    		super("The action type '"+type+"' has already been registered.");
    	}
    }

    @SuppressWarnings("serial")
    public static class ExUnknownAction extends Exception {
    	public ExUnknownAction(String type) {
    		super("There is no action of type '"+type+"'");
    	}
    }
}
