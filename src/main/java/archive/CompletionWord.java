package archive;

/** A completion candidate for a command name.
*/

public final class CompletionWord extends NamedItem {
    /**
     * The whole completed line, not only the command name, is passed as the text.
     */
    public CompletionWord(String cmd) {
        super(cmd);
    }
}
