/*
 * Implements try with optional catch and finally clauses. execute reads the try script and then
 * keyword/script pairs, building one CatchClause per catch, and runs the try script followed by
 * the finally script. A failure is sorted by kind: a passthrough wrapper is unwrapped, a Tcl error
 * is matched by class, a TclException with any other completion code is rethrown as is, and a Tree
 * throwable is matched against its own, child and ancestor names. The first matching clause runs
 * and also runs the finally script. When no clause matches, the finally script runs in the
 * dispatch method and the original throwable is rethrown.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import tcl.lang.TclException;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public final class TryCommand implements ShellCommand {

    /**
     * Each usage error is one shared instance, built once and thrown as is.
     */
    private static final Exception ARG_ERROR = new Exception(
        "Invalid number of arguments. " +
        "Expected 'try { script } ?catch { exception ?type? ?msg? " +
        "?trace? } { script }? ?finally { script }?'");

    private static final Exception CATCH_ERROR = new Exception(
        "catch clause error. " +
        "Expected 'catch { exception var } { script }");

    private static final Exception FINALLY_ERROR = new Exception(
        "finally clause error. " +
        "Expected 'finally { script }'");

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Exception control block. " +
                    "Usage 'try { script } ?catch { exception ?type? ?msg? " +
                    "?trace? } { script }? ?finally { script }?'");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    @SuppressWarnings("unchecked")
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // Three is the least a valid call needs, e.g. 'try {s} finally {f}' or 'try {s} catch {T}
        // {h}'.
        if (args == null || args.length < 3) throw ARG_ERROR;
        String tryScript = args[0];

        Vector<CatchClause> catches = new Vector<CatchClause>();
        String finallyScript = null;

        int i = 1;
        while (i < args.length) {
            String word = args[i++];
            // "catch" is matched ignoring case while "finally" must be lower case; any other word
            // is skipped without error.
            if (word.equalsIgnoreCase("catch")) {
                if (i >= args.length) throw ARG_ERROR;
                String s = args[i++];

                // The clause spec is split on whitespace into the type and up to three variable
                // names, e.g. "IOException e msg tr"; extra tokens are ignored.
                StringTokenizer stk = new StringTokenizer(s);
                if (!stk.hasMoreTokens()) throw CATCH_ERROR;
                String type = stk.nextToken();
                String excName = stk.hasMoreTokens() ? stk.nextToken() : null;
                String msgName = stk.hasMoreTokens() ? stk.nextToken() : null;
                String traceName = stk.hasMoreTokens() ? stk.nextToken() : null;

                // A catch spec must be followed by its script.
                if (i >= args.length) throw CATCH_ERROR;
                String script = args[i++];
                CatchClause cc = new CatchClause(type, excName, msgName,
                                                 traceName, script);
                catches.add(cc);
            }
            else if (word.equals("finally")) {
                if (i >= args.length) throw FINALLY_ERROR;
                finallyScript = args[i++];
                // finally must be the last clause; anything after its script is an error.
                if (i < args.length) throw ARG_ERROR;
            }
        }

        // execute the try block.

        try {
            // The finally script runs inside this try, so a failure in it is also dispatched to
            // the catch clauses.
            shell.evalScript(tryScript);
            if (finallyScript != null) shell.evalScript(finallyScript);
        }
        catch (Throwable t) {
            // evalScript declares nothing, so the kinds of failure are told apart here.
            if (t instanceof Shell.ExTclPassthrough) {
                // The wrapped throwable, not the wrapper, is what clauses are matched against.
                TryCommand.dispatchCatch(shell, ((Shell.ExTclPassthrough)t).getWrapped(), catches,
                                         finallyScript);
            }
            else if (t instanceof TclException) {
                // completion code 1 is a Tcl error
                if (((TclException)t).getCompletionCode() == 1) {
                    // Only completion code 1 reaches the catch clauses; any other code is rethrown
                    // without running catches or finally.
                    TryCommand.dispatchCatch(shell, t, catches, finallyScript);
                }
                else throw t;
            }
            else if (t instanceof Tree) TryCommand.dispatchCatchInfo(shell, t, (Tree)t, catches, finallyScript);
            else TryCommand.dispatchCatch(shell, t, catches, finallyScript);
        }
        return null;
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    private static void dispatchCatch(final Shell shell, final Throwable t,
                                      final Vector<CatchClause> catches,
                                      final String finallyScript)
        throws Throwable
    {
        // The full class name is handed to the clause as the exception name.
        final String excClass = t.getClass().getName();
        boolean isCaught = false;
        TclException tclException = null;

        for (int i = 0; i < catches.size(); ++i) {
            CatchClause c = catches.get(i);
            // Clauses are tried in the order written and the break below stops after the first
            // match.
            if (!CatchClause.matchesClass(c.type, t.getClass())) continue;
            try {
                // Set before run so that, even when the clause fails, the finally script is not
                // run a second time here.
                isCaught = true;
                c.run(shell, t, excClass, t.getMessage(),
                      Util.stackTrace(t), finallyScript);
            }
            catch (TclException e) {
                // completion code 1 is a Tcl error
                if (e.getCompletionCode() == 1) throw e;
                // A non-error completion code from the clause is held and rethrown after the
                // checks below.
                tclException = e;
            }
            break;
        }
        // When a clause matched, it has already run the finally script.
        if (!isCaught && finallyScript != null) shell.evalScript(finallyScript);
        if (tclException != null) throw tclException;
        // Unmatched throwables leave the command unchanged after the finally script.
        if (!isCaught) throw t;
    }
/////////////////////////////////////////////////////////////////////////////
// a clause matches the tree's own name, any of its children's names or any
// name collected from its parents.
/////////////////////////////////////////////////////////////////////////////
    private static void dispatchCatchInfo(final Shell shell, final Throwable t,
                                          final Tree tree,
                                          final Vector<CatchClause> catches,
                                          final String finallyScript)
        throws Throwable
    {
        boolean isCaught = false;
        TclException tclException = null;

        for (int i = 0; i < catches.size(); ++i) {
            boolean match = false;
            CatchClause c = catches.get(i);
            String tn;

            // Names of every ancestor and of their children, rebuilt for each clause.
            Collection parentNames = collectNames(null, tree.getParent());
            tn = tree.getName();
            Collection<String> childNames = tree.getChildren();

            // A clause is tested against the tree's name first, then its children, then the
            // collected ancestor names.
            if (c.matchesType(tn)) match = true;
            else if (childNames != null) {
                for (String child : childNames) {
                    if (c.matchesType(child)) { match = true; break; }
                }
            }
            if (!match && parentNames != null) {
                for (Object name : parentNames) {
                    if (c.matchesType((String)name)) { match = true; break; }
                }
            }
            if (!match) continue;
            try {
                isCaught = true;
                // The tree's own name, description and trace fill the clause variables instead of
                // the Java class details.
                c.run(shell, t, tree.getName(), tree.getDescription(),
                      tree.getTrace(), finallyScript);
            }
            catch (TclException e) {
                // completion code 1 is a Tcl error
                if (e.getCompletionCode() == 1) throw e;
                tclException = e;
            }
            break;
        }
        if (!isCaught && finallyScript != null) shell.evalScript(finallyScript);
        if (tclException != null) throw tclException;
        if (!isCaught) throw t;
    }
/////////////////////////////////////////////////////////////////////////////
// collects the names (and child names) of the tree and all its parents.
/////////////////////////////////////////////////////////////////////////////
    private static Collection collectNames(final Collection names,
                                           final Tree tree)
    {
        // Accumulates recursively up the parent chain, e.g. a parent P with children c1 and no
        // grandparent gives [P, c1]; returns null when called with no names and no tree.
        Collection<String> v = names;
        if (tree == null) return v;
        if (v == null) v = new Vector<String>();
        v.add(tree.getName());
        Collection<String> children = tree.getChildren();
        if (children != null) v.addAll(children);
        return collectNames(v, tree.getParent());
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
