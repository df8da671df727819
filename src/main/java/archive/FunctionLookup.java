/*
 * Instance wrapper that resolves function names through the static FunctionRegistry.
 */
package archive;

import java.util.List;

public class FunctionLookup {

  public Expression createFunction(String name, List arguments) {
    return FunctionRegistry.create(name, arguments);
  }

  FunctionLookup() {}

}
