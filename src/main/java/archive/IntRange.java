package archive;

/**
 * A pair of ints: start and end.
 */
public final class IntRange {
    public int start;
    public int end;

    /**
     * Neither value is checked, so end may be below start.
     */
    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
