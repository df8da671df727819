/*
 * Implements varsub: every argument before the last must start with '-' and becomes a VarSetting,
 * while the last argument is the text. The shell and those settings are wrapped in a
 * VarSubContext, and VarSubstituter.process, given the text and that context, produces the
 * command's result.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Pattern;

/////////////////////////////////////////////////////////////////////////////
// looks for directives "<!--#mf:XXXX yyyy-->" where XXXX is "variable",
// "ifdef", "ifndef", "endif" or "include", and returns the substituted text.
//
// variables can be passed explicitly as -var or -var=value preceding the text.
/////////////////////////////////////////////////////////////////////////////
public final class VarSubCommand implements ShellCommand {

    static {
        Pattern.compile("<!--#mf:(variable|ifdef|ifndef|endif|include) ([\\w\\.]+)[ ]*-->");
    }

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Looks for directives of the form " +
                    "\"<!--#mf:directive xx-->\" (where 'directive' " +
                    "is one of [variable,ifdef,ifndef,endif,include]). If " +
                    "directive is 'variable' then replaces 'xx' with the " +
                    "value of variable 'xx' from the corresponding " +
                    "variables calling environment. Directive 'include' " +
                    "expects 'xx' to be a path to another resource " +
                    "to include. Directive 'ifdef' and the variable named " +
                    "'xx' exists, includes the text upto the corresponding " +
                    "'endif'. 'ifndef' includes text if the specified " +
                    "variable does not exist. Variables can also be passed " +
                    "directly to 'varsub' and have priority over shell " +
                    "variables. Usage: 'varsub ?-var? ?-var=value? $text'");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // The text argument is required even when no variables are passed.
        if (args == null || args.length == 0)
            throw new Exception("Invalid number of arguments. " +
                                "Expected 'varsub ?-var? ?-var=value? <text>'");

        // Stays null when the text is the only argument, so the context gets no explicit settings.
        Vector<VarSetting> vars = null;

        if (args.length > 1) {
            vars = new Vector<VarSetting>(args.length-1);
            for (int i=0; i < args.length-1; ++i) {
                String s = args[i];
                // Every word before the text must be an option, so a stray word before the text is
                // rejected.
                if (!s.startsWith("-"))
                    throw new Exception("Invalid number of arguments. " +
                                        "Expected 'varsub ?-var? ?-var=value? <text>'");
                String varName, varVal;
                int i2 = s.indexOf('=');
                // Splits at the first '=', e.g. "-x" gives x with null value, "-x=1" gives x="1"
                // and "-x=" gives x="".
                if (i2 == -1) { varName = s.substring(1); varVal = null; }
                else { varName = s.substring(1, i2); varVal = s.substring(i2+1); }
                vars.add(new VarSetting(varName, varVal));
            }
        }
        // The last argument is always the text, even if it starts with '-'.
        String text = args[args.length-1];
        VarSubContext ctx = new VarSubContext(shell, vars);

        // The null third argument is passed to process as is.
        return VarSubstituter.process(text, ctx, null);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
