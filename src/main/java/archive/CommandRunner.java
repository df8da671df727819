/*
 * Wraps a single doPrintLine call on the console, with the stored text and echo flag, as a
 * Runnable.
 */
package archive;

final class CommandRunner implements Runnable {

    private Terminal console;
    private String command;
    private boolean echo;

    CommandRunner(Terminal console, String command, boolean echo) {

        this.console = console;
        this.command = command;
        this.echo = echo;
    }

    @Override
    public final void run() {

        this.console.doPrintLine(this.command, this.echo);
    }
}
