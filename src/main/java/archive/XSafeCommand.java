/*
 * Implements xsafe: writes the single argument as a text node so that XmlSource escapes the markup
 * characters, then returns the escaped text.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class XSafeCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Converts a string to a 'safe' XML value where characters like '<' and '>' are converted to '&lt;', '&gt;' etc. "
                        + "E.g. 'xsafe <string>'");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {
        {CallTracer.push("function", "xsafe");
        // A failure is rethrown unchanged when CallTracer.dump gives no message and is otherwise
        // wrapped with it; the trace frame is popped on every exit.
        try {
            if( args == null || args.length != 1 )
                throw new Exception("Invalid number of arguments. Expected xsafe <string>" );

            String arg = args[0];
            XmlSource x = new XmlSource();
            x.writeTextNode(arg, true);
            return x.toText();
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
