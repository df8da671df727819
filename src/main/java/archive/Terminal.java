/*
 * Builds a Swing console window in which one text area holds both scrolling output and the
 * editable input line. The last line starts with the prompt, and every input helper finds the
 * user's text by counting past the prompt's length from the start of that last line. System output
 * is redirected into a multi-target print stream that starts with a console stream bound to this
 * window and can also carry a daily file log. Submitted commands are logged first, then queued on
 * a command processor whose thread is started on the first submit. History recall, prefix search,
 * completion and clipboard edits only change the text after the prompt, and a stack of mode
 * callbacks controls the status bar's abort control.
 */
package archive;

import arc.mf.client.ConnectionSecurityStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Console window that owns the text area, the status bar below it, the command history and the
 * logging streams.
 */
public final class Terminal extends ExitConfirmFrame {

    /**
     * Default style values, applied in the constructor and again by resetStyle when the server
     * returns no settings.
     */
    private static Font textFont = new Font("Lucida", Font.PLAIN, 14);
    private static Font popupFont = new Font("Lucida", Font.PLAIN, 11);
    private static Color foreground = new Color(255, 255, 255);
    private static Color background = new Color(0, 0, 64);
    private static Color caretColour = new Color(128, 255, 128);
    private static Color selectionColour = new Color(128, 128, 128);
    /**
     * Status colours used by the two security-info maps built at the end of the class.
     */
    static final Color redStatus = Color.RED;
    static final Color orangeStatus = Color.RED;
    static final Color yellowStatus = Color.RED;
    static final Color greenStatus = new Color(0, 128, 0);
    /**
     * Empty entry with no label or tooltip, for when no security status applies.
     */
    static final SecurityInfo blankStatus =
            new SecurityInfo("", "", Color.BLACK);
    CompletionSource completer;
    JScrollPane scrollPane = null;
    JTextArea textArea = null;
    /**
     * Mirrors the last onCursorChanged argument.
     */
    boolean busy = false;
    /**
     * Cursor in use before the wait cursor was shown; null whenever the window is not busy.
     */
    private Cursor savedCursor = null;
    ConnectionStatusPanel inputBar;
    /**
     * Callbacks for active modes, newest on top; the abort control stays enabled while this stack
     * is non-empty.
     */
    Stack modeStack = new Stack();
    String prompt = null;
    /**
     * Past commands, oldest first. historyIndex equals history.size() when no entry is being
     * shown, and points at the shown entry while browsing.
     */
    Vector history = new Vector();
    int historyIndex = 0;
    /**
     * Partly typed line saved on the first step back into history and put back on the step past
     * the newest entry.
     */
    private String savedInput = null;
    /**
     * Prefix anchor for searchHistory; null until the first search, cleared again by
     * resetHistorySearch.
     */
    String completionPrefix = null;
    MultiPrintStream console = null;
    private ConsolePrintStream outputBuffer = null;
    /**
     * Created on the first submitInput and reused for every later command.
     */
    CommandProcessor completionTask = null;
    /**
     * True until the first prompt has been printed, so loadServerSettings prints the prompt only
     * once.
     */
    private boolean promptPending = true;
    JPopupMenu popupMenu;
    JMenuItem copyItem;
    JMenuItem cutItem;
    JMenuItem pasteItem;
    /**
     * fileLog receives submitted commands only while logging is true; otherwise they go to
     * defaultLog.
     */
    boolean logging = false;
    ConsoleStream fileLog = null;
    SilentPrintStream defaultLog = new SilentPrintStream(this);

    public Terminal(CompletionSource completer, String title) {
        super("Aterm");
        this.completer = completer;
        this.prompt = "> ";
        try {
            this.outputBuffer = new ConsolePrintStream(this);
            this.console = new MultiPrintStream(outputBuffer);
        } catch (Throwable tx) {
        }
        // From here on, every System.out print in the process goes through this window's stream.
        System.setOut(console);
        setTitle(title);
        getContentPane().setLayout(new BorderLayout());
        textArea = new JTextArea();
        textArea.setTransferHandler(new ClipboardTransferHandler(this));
        textArea.addKeyListener(new KeyHandler(this));
        textArea.addMouseListener(new MouseHandler(this, (byte) 0));
        textArea.addMouseWheelListener(new WheelHandler(this, (byte) 0));
        textArea.setLineWrap(true);
        textArea.setFont(textFont);
        textArea.setForeground(foreground);
        textArea.setBackground(background);
        textArea.setCaretColor(caretColour);
        textArea.setSelectionColor(selectionColour);
        textArea.setTabSize(2);
        if (inputBar != null) {
            inputBar.clearRemoteStatus();
        }
        textArea.setText("");
        promptPending = true;
        // Input stays disabled until loadServerSettings or enableInput turns it on.
        textArea.setEnabled(false);
        scrollPane = new JScrollPane();
        scrollPane.setViewportView(textArea);
        JPanel textFlowPanel = new JPanel(new BorderLayout());
        textFlowPanel.setPreferredSize(new Dimension(1000, 500));
        textFlowPanel.add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(textFlowPanel, BorderLayout.CENTER);
        inputBar = new ConnectionStatusPanel(this);
        getContentPane().add(inputBar, BorderLayout.SOUTH);
        pack();
        this.popupMenu = new JPopupMenu();
        this.popupMenu.setFont(popupFont);
        popupMenu.addPopupMenuListener(
            new EditMenuListener(this, (byte) 0));
        this.copyItem = new JMenuItem("Copy");
        this.copyItem.setEnabled(false);
        this.copyItem.setMnemonic('C');
        this.copyItem.setAccelerator(KeyStroke.getKeyStroke('C', ActionEvent.CTRL_MASK));
        this.copyItem.addActionListener(new CopyAction(this));
        this.cutItem = new JMenuItem("Cut");
        this.cutItem.setEnabled(false);
        this.cutItem.setMnemonic('X');
        this.cutItem.setAccelerator(KeyStroke.getKeyStroke('X', ActionEvent.CTRL_MASK));
        this.cutItem.addActionListener(new CutAction(this));
        this.pasteItem = new JMenuItem("Paste");
        this.pasteItem.setEnabled(false);
        this.pasteItem.setMnemonic('P');
        this.pasteItem.setAccelerator(KeyStroke.getKeyStroke('V', ActionEvent.CTRL_MASK));
        this.pasteItem.addActionListener(
            new PasteAction(this));
        popupMenu.add(copyItem);
        popupMenu.add(cutItem);
        popupMenu.add(pasteItem);
    }

    public final String getPrompt() {
        return this.prompt;
    }

    public final void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public final PrintStream getOut() {
        return this.console;
    }

    /**
     * Safe to call from any thread: off the event thread, a CommandRunner built from the same
     * arguments is queued with invokeLater, so the text area is only touched on the event thread.
     */
    public final void printLine(String s, boolean prompt) {
        if (SwingUtilities.isEventDispatchThread()) {
            doPrintLine(s, prompt);
        } else {
            SwingUtilities.invokeLater(new CommandRunner(this, s, prompt));
        }
    }

    /**
     * The partly typed input is saved first, the message is printed on a fresh line, and a prompt
     * is printed if the last line is then empty. The saved input is then put back after the
     * prompt. For example, with "> ls" on screen, "ls" is saved, the message is printed, "> " is
     * printed, and "ls" follows it again.
     */
    final void doPrintLine(String s, boolean prompt) {
        String inputLeft = getInputText();
        this.console.println();
        console.println(s);
        this.console.flush();
        if (prompt) {
            printPromptIfEmpty();
        }
        if (inputLeft != null) {
            replaceInput(inputLeft);
        }
    }

    /**
     * Blanks the output on the event thread, either directly or through a RefreshTask queued with
     * invokeLater.
     */
    public final void clear() {
        this.outputBuffer.discardBuffer();
        if (SwingUtilities.isEventDispatchThread()) {
            doClear();
        } else {
            SwingUtilities.invokeLater(
                new RefreshTask(this));
        }
    }

    final void doClear() {
        try {
            this.textArea.setText("");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The URL's external form is inserted with backslashes turned into forward slashes; a null URL
     * is ignored.
     */
    public final void loadUrl(URL url) {
        if (url == null) {
            return;
        }
        String path = url.toExternalForm();
        path = path.replace('\\', '/');
        insertText(path);
    }

    @SuppressWarnings("rawtypes")
    public final void loadDroppedFile(List fileList) {
        if (fileList == null) {
            return;
        }
        if (fileList.isEmpty()) {
            return;
        }
        File f = (File) fileList.get(0);
        String path = f.getAbsolutePath();
        path = path.replace('\\', '/');
        insertText("file:" + path);
    }

    /**
     * Restores the default font, wrapping, colours and prompt. Tab size, caret and selection
     * colours are left unchanged.
     */
    public final void resetStyle() {
        this.textArea.setFont(textFont);
        this.textArea.setLineWrap(true);
        this.textArea.setBackground(background);
        this.textArea.setForeground(foreground);
        this.prompt = "> ";
    }

    /**
     * Alpha is masked off and the result is padded to six digits. For example, Color(0,0,64) gives
     * getRGB() & 0xFFFFFF = 0x40, so "40" is padded to "000040" and the method returns "#000040".
     */
    private static String colourToHex(Color colour) {
        String hex = Integer.toHexString(colour.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    public final String getBackgroundHex() {
        return colourToHex(textArea.getBackground());
    }

    /**
     * Color.decode throws NumberFormatException on malformed text; loadServerSettings catches this
     * in its catch-all.
     */
    public final void setBackgroundHex(String hex) {
        textArea.setBackground(Color.decode(hex));
    }

    public final String getForegroundHex() {
        return colourToHex(textArea.getForeground());
    }

    public final void setForegroundHex(String hex) {
        textArea.setForeground(Color.decode(hex));
    }

    /**
     * Sizes of zero or less are ignored. deriveFont keeps the current family and style.
     */
    public final void setFontSize(int size) {
        if (size <= 0) {
            return;
        }
        Font font = this.textArea.getFont();
        font = font.deriveFont((float) size);
        textArea.setFont(font);
    }

    public final int getFontSize() {
        return this.textArea.getFont().getSize();
    }

    /**
     * Keeps the current point size but resets the style to plain.
     */
    public final void setFontFamily(String family) {
        int fontSize = getFontSize();
        Font font = new Font(family, Font.PLAIN, fontSize);
        this.textArea.setFont(font);
    }

    public final String getFontFamily() {
        Font font = this.textArea.getFont();
        return font.getFamily();
    }

    public final String getFontName() {
        Font font = this.textArea.getFont();
        return font.getName();
    }

    public final boolean isLineWrap() {
        return this.textArea.getLineWrap();
    }

    public final void setLineWrap(boolean lineWrap) {
        this.textArea.setLineWrap(lineWrap);
    }

    /**
     * Enables input and fetches this user's settings from the server. Each value that is present
     * is applied. A reply without a settings element resets every style, and any failure,
     * including a bad colour string, is reported as a line followed by a prompt. The prompt is
     * printed afterwards only if none has been printed yet.
     */
    public final void loadServerSettings(boolean connect) {
        inputBar.resetProgress();
        this.textArea.setEnabled(true);
        try {
            XmlSource request = new XmlSource();
            request.writeElementText("app", null, "aterm");
            XmlElement response =
                    SessionManager.executeService(this,
                    "user.self.settings.get", request.toText());
            XmlElement settings = response.selectElement("settings", false);
            if (settings == null) {
                resetStyle();
            } else {
                String encodedBgColour;
                if ((encodedBgColour = settings.selectText("bg-colour")) != null) {
                    setBackgroundHex(encodedBgColour);
                }
                String encodedFgColour;
                if ((encodedFgColour = settings.selectText("fg-colour")) != null) {
                    setForegroundHex(encodedFgColour);
                }
                String fontFamily;
                if ((fontFamily = settings.selectText("font-name")) != null) {
                    setFontFamily(fontFamily);
                }
                int fontSize;
                // -1 is the default that marks an absent font size.
                if ((fontSize = settings.selectIntOr("font-size", -1)) != -1) {
                    setFontSize(fontSize);
                }
                Boolean lineWrap = null;
                // The default passed is null, so a null result means the setting is absent.
                if ((lineWrap = settings.selectBooleanObject("linewrap",
                        lineWrap)) != null) {
                    setLineWrap(lineWrap.booleanValue());
                }
                String newPrompt;
                // A missing prompt setting falls back to "> " even when other settings are
                // present.
                if ((newPrompt = settings.selectText("prompt")) == null) {
                    this.prompt = "> ";
                } else {
                    this.prompt = newPrompt;
                }
            }
        } catch (Throwable tx) {
            printLine("Unable to load server settings: " + tx.getMessage(),
                    true);
        }
        if (this.promptPending) {
            printPrompt();
        }
        textArea.requestFocus();
    }

    /**
     * Focus is requested only when connect is true.
     */
    public final void enableInput(boolean connect) {
        inputBar.resetProgress();
        this.textArea.setEnabled(true);
        printPromptIfEmpty();
        if (connect) {
            this.textArea.requestFocus();
        }
    }

    public final void reportProgress(int percentComplete, long transferred) {
        inputBar.updateProgress(percentComplete, transferred);
    }

    public final void reportRate(long totalTransferred, double rate) {
        inputBar.startTransfer(totalTransferred, rate);
    }

    public final void showConnected() {
        inputBar.resetProgress();
    }

    public final void setInputStatus(String message) {
        inputBar.setMessage(message);
    }

    public final void setSecurityStatus(ConnectionSecurityStatus msgDomainInfo,
            ConnectionSecurityStatus mrDomainInfo) {
        inputBar.setSecurityStatus(msgDomainInfo, mrDomainInfo);
    }

    public final void hideProgress() {
        inputBar.clearRemoteStatus();
    }

    private void printPromptIfEmpty() {
        if (isPromptLineEmpty()) {
            printPrompt();
        }
    }

    /**
     * Writes the prompt through the console stream, then puts the caret at the end of the last
     * line. A BadLocationException is rethrown wrapped by Util.wrap.
     */
    final void printPrompt() {
        if (this.promptPending) {
            this.promptPending = false;
        }
        this.console.print(getPrompt());
        this.console.flush();
        try {
            int endOffset = this.textArea.getLineEndOffset(this.textArea.getLineCount() - 1);
            this.textArea.setCaretPosition(endOffset);
        } catch (BadLocationException e) {
            throw Util.wrap(e);
        }
    }

    /**
     * The last line is empty when its start and end offsets match, that is, when the text is empty
     * or ends with a newline.
     */
    private boolean isPromptLineEmpty() {
        try {
            int lineIndex = this.textArea.getLineCount() - 1;
            if (this.textArea.getLineStartOffset(lineIndex) == this.textArea.getLineEndOffset(lineIndex)) {
                return true;
            }
            return false;
        } catch (BadLocationException e) {
            throw Util.wrap(e);
        }
    }

    /**
     * Input is whatever follows the prompt on the last line. For example, if the line starts at
     * offset 100 with prompt "> " and ends at 106, the four characters at 102..105 are returned.
     * Any failure, such as a line shorter than the prompt, yields "".
     */
    final String getInputText() {
        String inputText = "";
        int lineIndex = -1;
        try {
            lineIndex = this.textArea.getLineCount() - 1;
            int startIndex = this.textArea.getLineStartOffset(lineIndex) +
                        getPrompt().length();
            int endIndex = this.textArea.getLineEndOffset(lineIndex);
            inputText = this.textArea.getText(startIndex, endIndex - startIndex);
        } catch (Exception e) {}
        return inputText;
    }

    /**
     * The column is clamped to 0 when the caret sits inside the prompt or earlier.
     */
    final int getCaretColumnInInput() {
        try {
            int lineIndex = this.textArea.getLineCount() - 1;
            int columnIndex = this.textArea.getCaretPosition() - this.textArea.getLineStartOffset(lineIndex);
            columnIndex -= getPrompt().length();
            return (columnIndex > 0) ? columnIndex : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * A negative delta steps to older entries. With history [a, b], index 2 and "x" typed: -1
     * saves "x" and shows b, -1 shows a, +1 shows b, and +1 again restores "x" with the index back
     * at 2. Running off either end returns false and changes nothing.
     */
    public final boolean navigateHistory(int delta) {
        if (delta == 0) {
            return true;
        }
        int newHistoryIndex = this.historyIndex + delta;
        if (newHistoryIndex < 0) {
            return false;
        }
        if (newHistoryIndex >= this.history.size()) {
            if (this.savedInput != null) {
                replaceInput(this.savedInput);
                this.savedInput = null;
                this.historyIndex = this.history.size();
                return true;
            }
            return false;
        }
        if (delta < 0
                && this.savedInput == null) {
            this.savedInput = getInputText();
        }
        String historicInput = (String) this.history.get(newHistoryIndex);
        replaceInput(historicInput);
        this.historyIndex = newHistoryIndex;
        return true;
    }

    /**
     * The prefix is fixed on the first search and the scan starts next to historyIndex. With [ls
     * a, cd, ls b], index 3 and prefix "ls", searching up shows "ls b" (index 2) and then skips
     * "cd" to show "ls a" (index 0). An empty prefix matches every entry.
     */
    final boolean searchHistory(boolean down) {
        if (this.completionPrefix == null) {
            this.completionPrefix = getInputText().trim();
        }
        String prefix = this.completionPrefix;
        int searchIndex = this.historyIndex;
        if (down) {
            for (; searchIndex + 1 < this.history.size();
                    searchIndex++) {
                String historicInput =
                        (String) this.history.get(searchIndex + 1);
                if (historicInput.startsWith(prefix)) {
                    replaceInput(historicInput);
                    this.historyIndex = searchIndex + 1;
                    return true;
                }
            }
        } else {
            for (; searchIndex > 0;
                    searchIndex--) {
                String historicInput =
                        (String) this.history.get(searchIndex - 1);
                if (historicInput.startsWith(prefix)) {
                    replaceInput(historicInput);
                    this.historyIndex = searchIndex - 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Newlines become spaces, so pasted text stays on the single input line. When the selection
     * starts before the input region (in output or in the prompt), the text is appended at the end
     * of the line instead. Failures are ignored.
     */
    public final void insertText(String text) {
        try {
            text = text.replaceAll("\\n", " ");
            text = text.replaceAll("\\r", " ");
            int start = this.textArea.getSelectionStart();
            int end = this.textArea.getSelectionEnd();
            int lineIndex = this.textArea.getLineCount() - 1;
            int lineStart =
                    this.textArea.getLineStartOffset(lineIndex)
                    + getPrompt().length();
            int lineEnd = this.textArea.getLineEndOffset(lineIndex);
            if (start < lineStart) {
                start = lineEnd;
                end = lineEnd;
            }
            this.textArea.replaceRange(text, start, end);
        } catch (Throwable t) {}
    }

    /**
     * Replaces everything after the prompt, scrolls fully left, and leaves the caret at the end.
     */
    final void replaceInput(String text) {
        try {
            int lineIndex = this.textArea.getLineCount() - 1;
            int lineStart =
                    this.textArea.getLineStartOffset(lineIndex)
                    + getPrompt().length();
            int lineEnd = this.textArea.getLineEndOffset(lineIndex);
            this.textArea.replaceRange(text, lineStart, lineEnd);
            this.scrollPane.getHorizontalScrollBar().setValue(0);
            moveCaretToEnd();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes from the caret to the end of the line. Returns false only when the caret is before
     * the input region; a failed delete still returns true.
     */
    final boolean deleteInput() {
        try {
            int caretIndex = this.textArea.getCaretPosition();
            int lineIndex = this.textArea.getLineCount() - 1;
            int lineStart =
                    this.textArea.getLineStartOffset(lineIndex)
                    + getPrompt().length();
            if (caretIndex < lineStart) {
                return false;
            }
            int lineEnd = this.textArea.getLineEndOffset(lineIndex);
            this.textArea.replaceRange("", caretIndex, lineEnd);
        } catch (Throwable tx) {}
        return true;
    }

    final void moveCaretToEnd() {
        try {
            int lastLineIndex = this.textArea.getLineCount() - 1;
            int lastLineEnd = this.textArea.getLineEndOffset(lastLineIndex);
            this.textArea.setCaretPosition(lastLineEnd);
        } catch (Throwable tx) {}
    }

    /**
     * Measured on the caret's own line, which need not be the last, and not clamped. Inside the
     * prompt this gives a negative value, unlike getCaretColumnInInput.
     */
    final int getCaretColumn() {
        int columnIndex = 0;
        try {
            int lineIndex = this.textArea.getLineOfOffset(this.textArea.getCaretPosition());
            int entryStart =
                    this.textArea.getCaretPosition() - this.textArea.getLineStartOffset(lineIndex);
            columnIndex = entryStart - getPrompt().length();
        } catch (Exception e) {}
        return columnIndex;
    }

    /**
     * The length of the caret's line minus the prompt length; for example, "> abc" gives 5 - 2 =
     * 3.
     */
    final int getLineRemainingLength() {
        int remainingLength = 0;
        try {
            int lineIndex = this.textArea.getLineOfOffset(this.textArea.getCaretPosition());
            int lineLength =
                    this.textArea.getLineEndOffset(lineIndex) - this.textArea.getLineStartOffset(lineIndex);
            remainingLength = lineLength - getPrompt().length();
        } catch (Exception e) {}
        return remainingLength;
    }

    public final boolean isOnLastLine() {
        return (getLastLineIndex() == getCaretLineIndex());
    }

    /**
     * Falls back to 0 if the text area throws.
     */
    final int getLastLineIndex() {
        int lastLineIndex = 0;
        try {
            lastLineIndex = this.textArea.getLineCount() - 1;
        } catch (Exception e) {}
        return lastLineIndex;
    }

    final int getCaretLineIndex() {
        int caretLineIndex = 0;
        try {
            caretLineIndex = this.textArea.getLineOfOffset(this.textArea.getCaretPosition());
        } catch (Exception e) {}
        return caretLineIndex;
    }

    /**
     * Input is disabled while busy. The original cursor is saved only on the first busy call, so
     * repeated busy calls do not overwrite it with the wait cursor. On release it is restored,
     * cleared, and focus returns to the text area.
     */
    @Override
    protected final void onCursorChanged(boolean busy) {
        this.busy = busy;
        this.textArea.setEnabled(!busy);
        if (busy) {
            if (this.savedCursor == null) {
                this.savedCursor = this.textArea.getCursor();
            }
            this.textArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            this.textArea.setCursor(this.savedCursor);
            this.savedCursor = null;
        }
        if (!busy) {
            this.textArea.requestFocusInWindow();
        }
    }

    /**
     * The abort control is enabled only on the change from no modes to one.
     */
    public final void pushMode(Callback modeAction) {
        this.modeStack.push(modeAction);
        if (this.modeStack.size() == 1) {
            this.inputBar.enableAbort();
        }
    }

    /**
     * Popping an empty stack does nothing; abort is disabled whenever the stack ends up empty.
     */
    public final void popMode() {
        if (!this.modeStack.isEmpty()) {
            this.modeStack.pop();
        }
        if (this.modeStack.isEmpty()) {
            this.inputBar.disableAbort();
        }
    }

    /**
     * If creating the log stream throws, fileLog and logging keep their old values. stopLogging
     * runs before the new stream is added, so it removes only the previous ConsoleStream and then
     * the new one is attached.
     */
    public final void startLogging(File logFileDir, String logFilePrefix)
            throws FileNotFoundException {
        ConsoleStream logStream =
                new ConsoleStream(
                this, new DailyLogStream(this, logFileDir, logFilePrefix));
        this.fileLog = logStream;
        if (this.fileLog != null) {
            if (this.logging) {
                stopLogging();
            }
            this.logging = true;
            this.console.addStream(this.fileLog);
        }
    }

    /**
     * Detaches every ConsoleStream from the console. fileLog keeps its value, but submitInput
     * checks the logging flag and sends commands to defaultLog.
     */
    public final void stopLogging() {
        this.console.removeStreamsOf(ConsoleStream.class);
        this.logging = false;
    }

    /**
     * Only plain-text clipboard content is used; other content or a failed read is ignored.
     */
    void pasteFromClipboard() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(this);
        if (contents != null) {
            try {
                String text = contents.getTransferData(DataFlavor.stringFlavor).toString();
                if (text != null && text.length() > 0) {
                    insertText(text);
                }
            } catch (Throwable t) {}
        }
    }

    /**
     * Null or empty commands are ignored, and a command equal to the newest entry is not stored
     * twice. The index still moves past the end, so the next step back shows the newest entry.
     */
    void addToHistory(String command) {
        if (command != null && !command.equals("")) {
            if (this.history.size() == 0
                    || !((String) this.history.lastElement()).equals(command)) {
                this.history.add(command);
            }
            this.historyIndex = this.history.size();
        }
    }

    /**
     * Moving the caret to the end after appending keeps typing after the new output.
     */
    void appendOutput(String text) {
        this.textArea.append(text);
        moveCaretToEnd();
    }

    /**
     * Scrolls fully left and puts the caret just after the prompt on the last line.
     */
    void moveCaretToInputStart() {
        try {
            this.scrollPane.getHorizontalScrollBar().setValue(0);
            int lineIndex = this.textArea.getLineCount() - 1;
            this.textArea.setCaretPosition(this.textArea.getLineStartOffset(lineIndex) + this.prompt.length());
        } catch (Throwable t) {}
    }

    // The command is always taken from the current input line; the argument is ignored.
    void submitInput(String text) {
        String command = null;
        String remainder;
        if (command == null) {
            remainder = null;
            command = getInputText();
        } else {
            remainder = getInputText();
        }
        (this.fileLog != null && this.logging ? this.fileLog : this.defaultLog)
                .print((command != null ? command : "") + (remainder != null ? remainder : ""));
        // The command is logged before it is queued, and the processor and its thread are created
        // only on the first submit.
        if (this.completionTask == null) {
            this.completionTask = new CommandProcessor(this, this,
                    new SessionCounter(this, (byte) 0), new ServiceStatusListener(this));
            Thread thread = new Thread(this.completionTask);
            thread.start();
        }
        this.completionTask.enqueue(command, remainder);
    }

    /**
     * Prints the longest prefix that the completions share. For "asset.get" and "asset.create",
     * the candidate grows to "asset." and fails at "asset.g", so common is "asset."; with input
     * "ass", "et." is printed. When nothing can be added, several matches are listed and the
     * prompt and input are reprinted; a beep follows in every case where nothing is added.
     */
    void completeInput() {
        String input = getInputText();
        Collection completions = this.completer.getCompletions(input);
        if (completions != null && completions.size() != 0) {
            // Longest prefix shared by all completions
            String common;
            if (completions.size() == 1) {
                common = ((NamedItem) completions.iterator().next()).getText();
            } else {
                common = null;
                int length = 1;
                search:
                while (true) {
                    Iterator iterator = completions.iterator();
                    NamedItem first = (NamedItem) iterator.next();
                    String candidate = first.getText().substring(0, length++);
                    while (iterator.hasNext()) {
                        if (!((NamedItem) iterator.next()).getText().startsWith(candidate)) {
                            break search;
                        }
                    }
                    common = candidate;
                    if (length > first.length()) {
                        break;
                    }
                }
            }
            if (common != null && !common.equals(input)) {
                // Only the missing tail is printed through the console; the existing input stays
                // in place.
                this.console.print(common.substring(input.length()));
            } else {
                if (completions.size() > 1) {
                    this.console.println();
                    for (Object completion : completions) {
                        ((NamedItem) completion).printTo(this.console);
                    }
                    this.console.println();
                    printPrompt();
                    this.console.print(input);
                }
                Toolkit.getDefaultToolkit().beep();
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
        this.console.flush();
    }

    /**
     * The next searchHistory call will take a fresh prefix from the input; the method always
     * returns null.
     */
    String resetHistorySearch(String text) {
        this.completionPrefix = null;
        return null;
    }

    /**
     * Each call builds a new map from the four server-side statuses to a label, an HTML tooltip
     * and a colour.
     */
    static Map serverSecurityInfo() {
        Map map = new HashMap();
        map.put(ConnectionSecurityStatus.UNKNOWN,
                new SecurityInfo("UNKNOWN",
                "<html>The status of the connection from the server could not be determined.</html>",
                redStatus));
        map.put(ConnectionSecurityStatus.OPEN,
                new SecurityInfo("NOT ENCRYPTED",
                "<html>The connection from the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
                orangeStatus));
        map.put(ConnectionSecurityStatus.UNTRUSTED,
                new SecurityInfo("UNTRUSTED",
                "<html>You have connected to the server without verifying its identity.<br/>Someone could impersonate the server and steal sensitive information.</html>",
                yellowStatus));
        map.put(ConnectionSecurityStatus.TRUSTED,
                new SecurityInfo("TRUSTED",
                "<html>The identity of the server has been authenticated.</html>",
                greenStatus));
        return map;
    }

    /**
     * Same four statuses as serverSecurityInfo, worded for how the server regards this client.
     */
    static Map clientSecurityInfo() {
        Map map = new HashMap();
        map.put(ConnectionSecurityStatus.UNKNOWN,
                new SecurityInfo("UNKNOWN",
                "<html>The status of the client connection could not be determined.</html>",
                redStatus));
        map.put(ConnectionSecurityStatus.OPEN,
                new SecurityInfo("NOT ENCRYPTED",
                "<html>The connection to the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
                orangeStatus));
        map.put(ConnectionSecurityStatus.UNTRUSTED,
                new SecurityInfo("UNTRUSTED",
                "<html>The server does NOT trust this connection.<br/> This may restrict the commands you are able to execute.</html>",
                yellowStatus));
        map.put(ConnectionSecurityStatus.TRUSTED,
                new SecurityInfo("TRUSTED",
                "<html>The server has authenticated your identity, and trusts this connection.</html>",
                greenStatus));
        return map;
    }

    /**
     * Pops every mode and calls onComplete on each, newest first. Unlike popMode, it does not call
     * disableAbort.
     */
    void abortModes() {
        if (this.modeStack != null) {
            while (!this.modeStack.isEmpty()) {
                ((Callback) this.modeStack.pop()).onComplete();
            }
        }
    }
}
