package arc.shell;

import archive.CommandImpl;
import archive.Interpreter;
import archive.Payload;
import archive.ShellCommand;

public class Shell$TclCmdHandler implements CommandImpl
{
    private Shell shell;

    Shell$TclCmdHandler(Shell shell)
    {
        this.shell = shell;
    }

    @Override
    public final void invoke(Interpreter interp, Payload[] argv) throws Shell$ExTclPassthrough
    {
        // argv[0] is the command name. args stays null, not empty, when there are no arguments, so
        // commands must accept null.
        String name = argv[0].toString();
        String[] args = null;

        if(argv.length > 1)
        {
            args = new String[argv.length-1];

            for(int arg = 1; arg < argv.length; arg++)
            {
                args[arg-1] = argv[arg].toString();
            }
        }

        // An unknown name is raised like any command failure and reaches evalStreamScoped as a
        // passthrough.
        ShellCommand invoke = (ShellCommand)this.shell.commands.get(name);

        if(invoke == null)
            throw new Shell$ExTclPassthrough(new Exception("command '" + name + "' is unknown"));

        // An exit request ends only this command, without setting a result, and the script
        // continues.
        try
        {
            this.shell.interp.setResult( invoke.execute(shell, name, args, shell.out ) );
        }
        catch (Shell$ExExit ex)
        {
            // just ignore the exit request.
        }
        catch (Throwable e)
        {
            throw new Shell$ExTclPassthrough(e);
        }
    }
}
