/*
 * Options type whose only instances come through the package constructor.
 */
package archive;

public class DefaultOptions extends ExecRequest {
	private DefaultOptions(){
	}
	DefaultOptions(byte b){
		this();
	}
	/**
	 * Shared default instance built once through the package-private subclass.
	 */
	public static final ExecRequest DEFAULT_OPTIONS = new DefaultOptionsImpl();
}
