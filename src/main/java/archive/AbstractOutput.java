/*
 * Abstract base for output sinks; it declares no members of its own.
 */
package archive;

public abstract class AbstractOutput
  implements OutputSink
{
}
