package archive;

import java.io.File;

/**
 * Callbacks for one import: each file reached, progress reports, and the end.
 */
public interface ImportProgressListener
{

  public void onFile(File file);

  /**
   * The reporters in this package fill only byteCount and pass zero for both counts.
   */
  public void onProgress(long assetCount,long skippedCount,long byteCount);

  public void onComplete();

}  // end of interface.
