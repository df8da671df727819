package arc.file.matching;

import java.io.File;

public class ConstructMetadata$ConstructMetadataException extends Exception {
    public ConstructMetadata$ConstructMetadataException(File file, Throwable e) {
        super("An error occured extracting metadata for file '" + file.getAbsolutePath() + "'.\n" + buildMessage(e), e);
    }


    /**
     * Concatenates the message of e and of each nested cause, one per line, outermost first.
     */
    private static String buildMessage(Throwable e) {
        StringBuffer sb = new StringBuffer();

        sb.append(e.getMessage())
                .append("\n");

        // build nested messages
        Throwable cause = e.getCause();
        if (cause != null) sb.append(buildMessage(cause));

        return sb.toString();
    }
}
