/*
 * Contract for converters that turn a source file into a target file.
 */
package archive;

import java.io.File;
import java.util.List;

public interface FileConverter {

    void reset();

    List convert(File sourceFile, File targetFile);

    FileLineReader getLog();

    boolean isReady();
}
