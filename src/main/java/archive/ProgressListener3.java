package archive;

import java.io.File;

public interface ProgressListener3
{

  public void onFile(File file);

  /**
   * The reporters in this package fill only totalBytesRead and pass zero for both times.
   */
  public void onProgress(long elapsedMs,long timeRemaining,long totalBytesRead);

  public void onComplete();

}  // end of interface.
