package archive;

/**
 * Callbacks for the start and the finish of a run; neither carries any data.
 */
public interface LifecycleListener
{
  public void onStart();
  public void onFinish();

}  // end of interface.
