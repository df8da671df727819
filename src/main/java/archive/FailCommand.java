/*
 * Shell command that marks the enclosing test as failed by throwing TestCmd.TestFailure with the
 * given reason. Before that it checks that exactly one argument was passed and that a test block
 * is running.
 */
package archive;

import arc.shell.Shell;
import arc.shell.test.TestCmd;

import java.io.PrintStream;

public final class FailCommand implements ShellCommand {
    @Override
    public final void printHelp(PrintStream printStream) {
        printStream.println("Indicates enclosing test has failed. Usage: 'fail reason'");
    }

    @Override
    public final String execute(Shell shell, String name, String[] args, PrintStream printStream) {
        try {
            if (args == null || args.length != 1) {
                throw new Exception("wrong # args: should be 'fail reason'");
            }
            // A depth of zero means no test command is active, so there is no test to fail.
            if (TestCmd.testDepth() == 0) {
                throw new Exception("fail command is only used within a test command block");
            }
            String reason = args[0];
            throw new TestCmd.TestFailure(reason);
        } catch (Throwable e) {
            // Every path ends here; the exception, including the TestFailure, propagates unwrapped
            // even though execute declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
