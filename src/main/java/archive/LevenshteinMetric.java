package archive;

/** 
 * Compute the Levenshtein distance between two strings (e.g. the number 
 * of insertions, deletions and substitutions needed to transform one into the
 * other)
 *
 * The Levenshtein distance, or edit distance, between two words is the 
 * minimum number of insertions, deletions or substitutions required to 
 * transform one string into the other.
 * 
 * For example,
 * 
 * <PRE>
 * distance("GUMBO", "GAMBOL") = 2
 * distance("kitten", "sitting") = 3
 * </PRE>
 * 
 */
public final class LevenshteinMetric implements StringMetric {
        
        
    /**
     * The factory for this metric algorithm.
     */
    public static final MetricFactory INSTANCE;

    static {
        // The instance is created and dropped; only the factory is kept.
        new LevenshteinMetric();
        INSTANCE = new MetricFactory();
    }

    /**
     * Returns the Levenshtein distance between two words
     *
     * @param source  the word to compare to
     * @param target  the word to compare with
     * @return   Levenshtein distance
     */
    @Override
    public final int distance(final String source, final String target){
        
        int n = source.length();
        int m = target.length();
        // d[i][j] holds the distance between the first i chars of source and the first j chars of
        // target, so the table is one larger in each dimension.
        int[][] d = new int[n + 1][m + 1];
        int substitutionCost = 0;
        
        // initialize the first row
        d[0][0] = 0;                    // [i,j] - [0,0]
        // Turning an empty prefix into j characters takes j insertions, e.g. row 0 for "abc" is
        // 0,1,2,3.
        for (int j = 0; j < m; j++) {
            d[0][j + 1] = d[0][j] + 1;  // [i,j + 1] -> [0,1]
        }

        // fill the first column and the remaining rows
        for (int i = 0; i < n; i++) {
            // Turning i characters into an empty string takes i deletions.
            d[i + 1][0] = d[i][0] + 1;  // [i,j] -> [1,0]

            for (int j = 0; j < m; j++) {
                substitutionCost = 
                    (source.charAt(i) == target.charAt(j)) ? 0 : 1;
                
                d[i + 1][j + 1] = 
                    Math.min(Math.min(d[i][j] + substitutionCost,
                                      d[i][j + 1] + 1), // this is deletion
                             d[i + 1][j] + 1);          // this is insertion
            }
        }
        // Empty inputs give the other string's length, e.g. ("", "abc") gives 3; a null argument
        // throws NullPointerException.
        return d[n][m];
    }
}
