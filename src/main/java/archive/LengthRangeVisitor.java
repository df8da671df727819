package archive;

import java.util.HashSet;
import java.util.Set;

public final class LengthRangeVisitor implements StringVisitor {
    private int minLength;
    private int maxLength;
    /**
     * Stays null until a string in range is seen, so callers must treat null as an empty result;
     * duplicates collapse in the set.
     */
    Set matches;

    public LengthRangeVisitor(int min, int max) {
        minLength = min;
        maxLength = max;
        matches = null;
    }

    @Override
    public final boolean accept(String candidate, int index) {
        int len = candidate.length();
        // Both bounds are inclusive; with min 3 and max 5, lengths 3, 4 and 5 are kept.
        if (len < minLength || len > maxLength) {
            // if it does not fall within the range then ignore and continue
            return true;
        }

        // add it to the set
        if (matches == null)
            matches = new HashSet();

        matches.add(candidate);
        // Always continues, so every string in the visit is checked.
        return true;
    }
}
