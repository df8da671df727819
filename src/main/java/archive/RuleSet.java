/*
 * Holds an untyped list of rules and a name that is null until set.
 */
package archive;

import java.util.List;

public final class RuleSet
{
  public List rules;
  public String name = null;
}
