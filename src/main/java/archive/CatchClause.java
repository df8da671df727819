/*
 * Models one catch clause of a try command: the exception type it matches, the variable names that
 * receive the exception name, message and trace, and the script to run. TryCommand builds one per
 * clause, tests it with matchesClass or matchesType, and calls run on the first match. Before
 * evaluating its script, run registers the clause itself as the shell's "throw" command and stores
 * the caught throwable. Inside the clause script, a throw then reaches execute, which either
 * rethrows that stored throwable or raises a new exception. The finally script runs after the
 * clause script, whether or not the clause script fails.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;

final class CatchClause implements ShellCommand {

    /**
     * Package-visible because TryCommand.dispatchCatch reads it directly to pass to matchesClass.
     */
    String type;        // matching exception type
    private String exceptionVar;
    private String messageVar;
    private String traceVar;
    private String script;
    /**
     * Set by run and read by execute when 'throw <exception var>' rethrows; null until run is
     * called.
     */
    private Throwable thrown;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    public CatchClause(final String type, final String exceptionVar,
                       final String messageVar, final String traceVar,
                       final String script)
    {
        this.type = type;
        this.exceptionVar = exceptionVar;
        this.messageVar = messageVar;
        this.traceVar = traceVar;
        this.script = script;
        this.thrown = null;
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    public boolean matchesType(final String type)
    {
        // An exact match wins first, e.g. "java.io.IOException" against "java.io.IOException".
        if (this.type.equals(type)) return true;
        // Otherwise the names match if they are equal once any package is stripped, so
        // "IOException" matches "java.io.IOException", and so do two classes of the same simple
        // name in different packages.
        if (CatchClause.simpleName(this.type).equals(CatchClause.simpleName(type))) return true;
        return false;
    }
/////////////////////////////////////////////////////////////////////////////
// note: the exception args can be null's
/////////////////////////////////////////////////////////////////////////////
    public void run(final Shell shell, final Throwable t, final String excName,
                     final String message, final String traceback,
                     final String finallyScript)
        throws Throwable
    {
        final String cmdName = "throw";
        // Binds "throw" to this instance so a throw inside the clause script lands in this
        // clause's execute; a later clause's run replaces this binding.
        shell.commands.put(cmdName, this);
        shell.interp.registerCommand(cmdName, shell.cmdHandler);
        if (shell.history == null) shell.history = new Vector<String>();
        shell.history.add(cmdName);

        // Stored before the script runs, because execute rethrows this exact object.
        thrown = t;
        // The exception name is set as given; only the message and trace are replaced by "" when
        // null.
        if (exceptionVar != null) shell.setVariable(exceptionVar, excName);
        if (messageVar != null)
            shell.setVariable(messageVar, message != null ? message : "");
        if (traceVar != null)
            shell.setVariable(traceVar, traceback != null ? traceback : "");

        try {
            shell.evalScript(script);
        }
        catch(Throwable t2) {
            // The finally script runs before the clause's failure is passed on; if the finally
            // script itself throws, that exception replaces t2.
            if (finallyScript != null) shell.evalScript(finallyScript);
            throw t2;
        }
        if (finallyScript != null) shell.evalScript(finallyScript);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Throws from a catch clause. Usage: 'throw <exception var>' " +
                    "rethrows the caught exception, 'throw <error message>' " +
                    "throws a new one");
    }
/////////////////////////////////////////////////////////////////////////////
// the 'throw' command registered while the catch clause runs.
// 'throw <exception var>' rethrows the caught throwable as-is; any other
// argument throws a new exception with that text as its message.
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // this is a special case
        if (!cmdName.equalsIgnoreCase("throw")) return "";

        // Exactly one word is allowed, so a message with spaces must arrive as a single argument.
        if (args == null || args.length != 1) {
            throw new Exception("throw: invalid usage: " +
                                "expect 'throw <var name>' or " +
                                "'throw <error message>");
        }
        // The argument is compared, ignoring case, with the name of the exception variable, not
        // with its value; e.g. with exceptionVar "e", 'throw E' rethrows.
        if (exceptionVar != null && args[0].equalsIgnoreCase(exceptionVar)) {
            throw thrown;
        }
        // Any other word, including a variable name when the clause declared no exception
        // variable, becomes the message of a new Exception.
        throw new Exception(args[0]);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    static boolean matchesClass(final String typeName,
                                final Class<?> excClass)
    {
        // Walks from the thrown class up its superclasses, e.g. typeName "IOException" with
        // FileNotFoundException fails on that class and then matches java.io.IOException by simple
        // name.
        Class<?> c = excClass;
        while (true) {
            if (typeName.equals(c.getName())) return true;
            if (CatchClause.simpleName(typeName).equals(CatchClause.simpleName(c.getName()))) return true;
            // The walk stops at Throwable, or at a null superclass, so only the throwable's own
            // hierarchy is searched.
            if (c.equals(Throwable.class)) return false;
            c = c.getSuperclass();
            if (c == null) return false;
        }
    }
/////////////////////////////////////////////////////////////////////////////
// just ignore the package (if present)
/////////////////////////////////////////////////////////////////////////////
    private static String simpleName(final String s)
    {
        // With no '.' the whole string is returned; otherwise the text after the last '.', e.g.
        // "a.b.C" gives "C".
        int pos = s.lastIndexOf('.');
        if (pos == -1) return s;
        return s.substring(pos+1);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
