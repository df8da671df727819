/*
 * Key listener for the console text area that turns key presses into terminal-style editing. While
 * the console is busy every key beeps and is dropped. Meta and Ctrl combinations handle clipboard
 * copy and paste, kill-input, jump-to-start or end, and history search. Plain keys submit input,
 * step through history, complete input and stop the caret from leaving the editable part of the
 * last line. Every plain key also resets any history search in progress.
 */
package archive;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyHandler implements KeyListener {

    private Terminal console;

    public KeyHandler(Terminal console) {
        this.console = console;
    }

    @Override
    public final void keyPressed(KeyEvent e) {

        // Consuming the event keeps the text area from editing while a command is still running.
        if (this.console.busy) {
            Toolkit.getDefaultToolkit().beep();
            e.consume();
            return;
        }
        // Meta (Command on macOS) only claims C and V; any other Meta key falls through to the
        // Ctrl and plain-key checks below.
        if (e.isMetaDown() && this.handleClipboardKey(e)) {
            return;
        }
        if (e.isControlDown()) {
            if (this.handleClipboardKey(e)) {
                return;
            }
            // Ctrl+K beeps when deleteInput reports there was nothing to remove.
            if (e.getKeyCode() == KeyEvent.VK_K) {
                if (!this.console.deleteInput()) {
                    Toolkit.getDefaultToolkit().beep();
                }
                e.consume();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_A) {
                this.console.moveCaretToInputStart();
                e.consume();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_E) {
                this.console.moveCaretToEnd();
                e.consume();
                return;
            }
            // Ctrl+P searches history backward and Ctrl+N forward; neither returns early, but the
            // shared return below ends handling either way.
            if (e.getKeyCode() == KeyEvent.VK_P) {
                if (!this.console.searchHistory(false)) {
                    Toolkit.getDefaultToolkit().beep();
                }
                e.consume();
            }
            if (e.getKeyCode() == KeyEvent.VK_N) {
                if (!this.console.searchHistory(true)) {
                    Toolkit.getDefaultToolkit().beep();
                }
                e.consume();
            }
            // Other Ctrl keys are left unconsumed for the text area, and they do not reset the
            // history search.
            return;
        }
        try {
            // A key pressed with the caret above the input line is consumed so earlier output
            // cannot be edited. The checks below still run, so Enter and the arrow keys keep
            // working from there. Exceptions from the line lookup are ignored.
            if (this.console.getCaretLineIndex() != this.console.getLastLineIndex()) {
                e.consume();
            }
        } catch (Exception im) {
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Passing null submits whatever is currently typed on the input line.
            this.console.submitInput(null);
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            // Up steps one entry back in history and Down one entry forward; either beeps at the
            // end of the history.
            if (!this.console.navigateHistory(-1)) {
                Toolkit.getDefaultToolkit().beep();
            }
            e.consume();

        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (!this.console.navigateHistory(1)) {
                Toolkit.getDefaultToolkit().beep();
            }
            e.consume();

        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            // Left at column 0 is blocked so the caret cannot move onto the previous line.
            if (this.console.getCaretColumn() <= 0) {
                Toolkit.getDefaultToolkit().beep();
                e.consume();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            // Right is blocked once the caret column equals the remaining line length, stopping
            // the caret at the end of the input.
            if (this.console.getCaretColumn() == this.console.getLineRemainingLength()) {
                Toolkit.getDefaultToolkit().beep();
                e.consume();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
            this.console.completeInput();
            e.consume();

        } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
            this.console.moveCaretToInputStart();
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace at the first input column is consumed so the prompt in front of the input
            // is not erased.
            if (this.console.getCaretColumnInInput() <= 0) {
                e.consume();
            }
        }
        this.console.resetHistorySearch(null);
    }

    /**
     * Returns true and consumes the event for C (copy selection) and V (paste clipboard text at
     * the input). It returns false for any other key so the caller can keep checking.
     */
    private boolean handleClipboardKey(final KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_C) {
            this.console.textArea.copy();
            e.consume();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_V) {

            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            final Transferable transferable = clipboard.getContents(this);
            try {
                if (transferable != null){
                    final Object value = transferable.getTransferData(DataFlavor.stringFlavor);
                    if (value != null){
                        final String text = value.toString();
                        // Empty clipboard text inserts nothing; missing or non-text clipboard
                        // content is ignored through the catch below.
                        if (text.length() > 0)
                            console.insertText(text);
                    }
                }
            } catch (final Throwable te) {
            }
            // V is consumed even when nothing was pasted, so the text area never runs its own
            // paste.
            e.consume();
            return true;
        }
        return false;
    }

    @Override
    public final void keyReleased(KeyEvent arg0) {

    }

    @Override
    public final void keyTyped(KeyEvent e) {

        // Typed characters are dropped when the caret is not on the last line, matching
        // keyPressed.
        if (this.console.getCaretLineIndex() != this.console.getLastLineIndex()) {
            e.consume();
        }
        // Typed backspace at column 0 beeps and is dropped so it cannot join the input with the
        // previous line.
        if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
            if (this.console.getCaretColumn() <= 0) {
                Toolkit.getDefaultToolkit().beep();
                e.consume();
            }
        }
    }
}
