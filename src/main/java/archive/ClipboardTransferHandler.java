/*
 * Connects a terminal text area to the clipboard and to drag and drop. Copy and move export the
 * selected text. Import tests flavors in a fixed priority: URL first, then a file list, then plain
 * text. It hands the data to the owning Terminal to load or insert. canImport and importData share
 * the same three flavor tests, so a flavor accepted by one is handled by the other.
 */
package archive;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public final class ClipboardTransferHandler extends TransferHandler {
    private Terminal owner;
    private DataFlavor urlFlavor;
    private DataFlavor fileListFlavor;
    private DataFlavor stringFlavor;
    
    public ClipboardTransferHandler(Terminal owner) {
        this.owner = owner;
        try {
            // Builds a flavor whose representation class is java.net.URL; if construction throws,
            // the trace is printed and the constructor carries on.
            this.urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
        } catch (Throwable tw) {
            tw.printStackTrace();
        }
        this.fileListFlavor = DataFlavor.javaFileListFlavor;
        this.stringFlavor = DataFlavor.stringFlavor;
    }
    
    public final void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        JTextArea area = (JTextArea) comp;
        String selection = area.getSelectedText();
        StringSelection data = new StringSelection(selection);
        // Action values other than COPY and MOVE, NONE included, leave the clipboard untouched.
        switch (action) {
        case NONE:
            break;
        case COPY:
            // The StringSelection is both the contents and the clipboard owner.
            clip.setContents(data, data);
            break;
        case TransferHandler.MOVE:
            // A move copies and deletes the selection only when the terminal reports it is on its
            // last line; otherwise nothing is copied either, so the move does nothing.
            if (owner.isOnLastLine()) {
                clip.setContents(data, data);
                area.replaceSelection("");
            }
            break;
        }
    }
    
    public final boolean importData(JComponent comp, Transferable t) {
        // Re-checks the flavors so a transfer with none of the three supported flavors is refused
        // before any data is read.
        if (!canImport(comp, t.getTransferDataFlavors()))
            return false;
        
        try {
            // When a transfer offers several flavors, a URL wins over a file list, and a file list
            // wins over text.
            if (hasUrlFlavor(t.getTransferDataFlavors())) {
                URL url = (URL) t.getTransferData(urlFlavor);
                owner.loadUrl(url);
                return true;
            } else if (hasFileFlavor(t.getTransferDataFlavors())) {
                List files = (List) t.getTransferData(fileListFlavor);
                owner.loadDroppedFile(files);
                return true;
            } else {
                if (hasStringFlavor(t.getTransferDataFlavors())) {
                    Object o = t.getTransferData(stringFlavor);
                    if (o != null)
                       owner.insertText(o.toString());
                    // A null text payload inserts nothing but still counts as a successful import.
                    return true;
                }
                return false;
            }
        } catch (Throwable tw) {
            // Any failure while reading or loading the data is reported and turned into a refused
            // import.
            ErrorReporter.report(tw);
            return false;
        }
    }
    
    public final boolean canImport(JComponent comp, DataFlavor[] flavors) {
        // A null flavor array means nothing can be imported.
        if (flavors == null)
            return false;
        
        if (hasUrlFlavor(flavors))
            return true;
        
        if (hasFileFlavor(flavors))
            return true;
        
        if (hasStringFlavor(flavors))
            return true;
        
        return false;
    }
    
    /**
     * Each helper does a linear scan and answers whether its one flavor appears anywhere in the
     * array.
     */
    private boolean hasUrlFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (this.urlFlavor.equals(flavors[i]))
                return true;
        }
        return false;
    }

    private boolean hasFileFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (this.fileListFlavor.equals(flavors[i]))
                return true;
        }
        return false;
    }

    private boolean hasStringFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (this.stringFlavor.equals(flavors[i]))
                return true;
        }
        return false;
    }
}
