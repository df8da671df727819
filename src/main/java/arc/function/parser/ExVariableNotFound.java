/*
 * Runtime error whose message names an undefined variable and suggests an unquoted string as the
 * likely cause.
 */
package arc.function.parser;

public class ExVariableNotFound extends FAQLRuntimeException {

	public ExVariableNotFound(String var){
		super("The variable '"+var+"' has not been defined in the current scope. This could indicate an unquoted string which is being interpreted as a variable.");
	}

}
