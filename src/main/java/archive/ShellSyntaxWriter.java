/*
 * A TreeDumper whose newline hook does nothing, so no line breaks come from that hook; xtoshell
 * uses it for its output.
 */
package archive;

import java.io.OutputStream;

final class ShellSyntaxWriter extends TreeDumper
{
    ShellSyntaxWriter(XToShellCommand outer, OutputStream out)
    {
        super(out);
    }

    @Override
    protected final void newline()
    {
        // nop
    }
}
