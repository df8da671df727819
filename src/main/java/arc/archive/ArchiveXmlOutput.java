package arc.archive;

import archive.ArchiveEntryWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The archive output class for storing XML archives
 */
public final class ArchiveXmlOutput extends ArchiveEntryWriter {
    @Override
    public final void finish() throws IOException {
        OutputStream out = null;
        out.flush();
        out.close();
    }

    @Override
    public final void begin(String mimeType, String path, long reserved) throws ExInvalidType {
        // Only the type "xml", in any letter case, is accepted. The path and reserved arguments
        // are ignored.
        if (!mimeType.equalsIgnoreCase("xml")) {
            throw new ExInvalidType(mimeType);
        }
    }

    @Override
    public final OutputStream openOutput() {
        return null;
    }

    /**
     * Exception thrown when invalid file type is received
     */
    public static class ExInvalidType extends Exception {
        /**
         * Construct exception with invalid file type given to the output
         */
        public ExInvalidType(String oupt) {
            // The message quotes the rejected type, e.g. "Data type 'zip' is not supported by XML
            // output".
            super("Data type '" + oupt + "' is not supported by XML output");
        }
    }
}
