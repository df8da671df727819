package archive;

import java.util.Collection;

/** A source of completion candidates.
*/

public interface CompletionSource {

    /** Is this CompletionSource instance willing to accept a
        specified string?

        @param prefix The prefix to test.

        @return true if this object is willing to complete the
        specified word.
    */
    public boolean accepts(String prefix);

    /** Return a list of candidate words based on a prefix.
    */
    public Collection getCompletions(String prefix);
}
