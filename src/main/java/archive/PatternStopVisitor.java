package archive;

/**
 * Visitor that stops at the first string matching a pattern.
 */
public class PatternStopVisitor implements StringVisitor {
    /**
     * Holds the first matching index, or -1 if no string has matched yet; it is never reset, so a
     * reused visitor keeps its earlier result.
     */
    private PatternMatcher pattern;
    int matchIndex;

    public PatternStopVisitor(PatternMatcher p) {
        pattern = p;
        matchIndex = -1;
    }

    @Override
    public final boolean accept(String candidate, int index) {
        if (pattern.matches(candidate)) {
            // if the item matches our pattern
            // record the index of the item
            // and stop scanning
            matchIndex = index;
            // Returning false ends the visit, so later strings are never tested and the first
            // match wins.
            return false;
        }

        return true; // keep scanning
    }
}
