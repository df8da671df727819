/*
 * Lets a command write its usage text to a given stream.
 */
package archive;

import java.io.PrintStream;

public interface CommandDoc
{
   void printHelp(PrintStream output)
        throws Throwable;
}
