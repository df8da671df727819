/*
 * Holds metadata construction settings with a rule list that is created on first use. A static
 * helper copies the acquisition start and end dates from a report element into an ArchiveInfo. A
 * nested exception's message chains the messages of a throwable and each of its causes.
 */
package arc.file.matching;

import archive.ArchiveInfo;
import archive.MatchRule;
import archive.XmlElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.io.File;

/**
 * Metadata construction settings; also sets acquisition dates from a report element.
 */
final public class ConstructMetadata {

    public boolean enabled = false;
    public boolean locked = false;

    public List items;

    public List history;

    // -----------------------------------------------------
    // METHODS
    // -----------------------------------------------------

    public ConstructMetadata() {
        enabled = false;
    }

    public final void addItem(MatchRule item) {
        // items stays null until the first rule is added.
        if (items == null) {
            items = new ArrayList();
        }

        items.add(item);
    }

    // -----------------------------------------------------
    // STATIC EXTRA METHODS
    // -----------------------------------------------------

    static public void extractAcquisitionDates(XmlElement reportElement, ArchiveInfo info) {
        if (reportElement == null) return;
        // Any failure is swallowed. A start date that was set before the failure stays set, and a
        // date that is absent leaves the existing value.
        try {
            Date date = reportElement.selectDate("acquisition-start");
            if (date != null) info.created = date;
            date = reportElement.selectDate("acquisition-end");
            if (date != null) info.modified = date;
        } catch (Throwable ignore) {
        }
    }

    public static class ConstructMetadataException extends Exception {
        public ConstructMetadataException(File file, Throwable e) {
            super("An error occured extracting metadata for file '" + file.getAbsolutePath() + "'.\n" + buildMessage(e), e);
        }


        private static String buildMessage(Throwable e) {
            StringBuffer sb = new StringBuffer();

            sb.append(e.getMessage())
                    .append("\n");

            // build nested messages
            Throwable cause = e.getCause();
            // Recurses down the cause chain, one line per throwable; for example, an error with
            // one cause yields two lines.
            if (cause != null) sb.append(buildMessage(cause));

            return sb.toString();
        }
    }
}
