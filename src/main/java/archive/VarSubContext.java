/*
 * Resolves variable names by checking an optional list of name/value overrides before falling back
 * to the shell's own variables.
 */
package archive;

import arc.shell.Shell;

import java.util.Vector;

public class VarSubContext
{
  public boolean hasVariable(String key)
  {
    if (overrides == null) return shell.hasVariable(key);

    // The first override whose name is exactly equal wins; a null override list sends every lookup
    // straight to the shell.
    for (int i=0; i < overrides.size(); i++) {
      VarSetting t = (VarSetting)overrides.get(i);
      if (t.name.equals(key)) {
        return true;
      }
    }
    return shell.hasVariable(key);
  }

  public String getVariable(String key)
  {
    String value = null;

    if (overrides != null) {
      boolean found = false;

      for (int i=0; i < overrides.size(); i++) {
        VarSetting t = (VarSetting)overrides.get(i);
        if (t.name.equals(key)) {
          value = t.value;
          found = true;
          break;
        }
      }
      if (!found) {
        value = shell.getVariable(key);
      }
    } else {
      value = shell.getVariable(key);
    }
    return value;
  }

  public VarSubContext(Shell shell, Vector overrides)
  {
    this.shell     = shell;
    this.overrides = overrides;
  }

  public Shell  shell;
  public Vector overrides;
}
