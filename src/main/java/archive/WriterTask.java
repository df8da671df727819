/*
 * Body of the background writer thread that BufferedOutput starts on its first write; run executes
 * the owner's writeLoop until it returns, on termination or after a write error.
 */
package archive;

final class WriterTask
  implements Runnable
{
  // Constructor
  // ****************************************************************************
  WriterTask(BufferedOutput tgt)
  {
    this.owner = tgt;
  }

  // Runnable Interface
  // ****************************************************************************
  public final void run()
  {
    this.owner.writeLoop();
  }

  // Private
  // ****************************************************************************
  private BufferedOutput owner;
}
