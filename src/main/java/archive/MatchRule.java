package archive;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This is provided to allow matching to be customized.
 */
public interface MatchRule {
    /**
     * Generates a list of all possible matches for the source file.
     * @param sourceFile Source file
     * @param targetFile Target file
     * @return A list of matches for the source file
     */
    List listMatches(File sourceFile, File targetFile) throws IOException;
}
