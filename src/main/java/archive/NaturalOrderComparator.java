/*
 * Orders numeric strings, as judged by Util.isNumeric, after all other strings and among
 * themselves by their parsed long values. Non-numeric strings are ordered by String.compareTo.
 */
package archive;

import java.util.Comparator;

/**
 * Orders numeric strings by value, after all non-numeric strings, which are ordered lexically.
 */
public final class NaturalOrderComparator implements Comparator {

    public final int compareNatural(String leftString, String rightString) {
        int result;
        long leftLong;
        long rightLong;
        boolean leftIsNumeric = Util.isNumeric(leftString);
        boolean rightIsNumeric = Util.isNumeric(rightString);
        if (leftIsNumeric && rightIsNumeric) {
            leftLong = Long.parseLong(leftString);
            rightLong = Long.parseLong(rightString);
            // "10" against "9" gives 1, although "10" sorts first lexically. "abc" against "7"
            // gives -1.
            result = leftLong == rightLong ? 0 : (leftLong < rightLong ? -1 : 1);
        } else if (leftIsNumeric) {
            result = 1;
        } else if (rightIsNumeric) {
            result = -1;
        } else {
            result = leftString.compareTo(rightString);
        }
        return result;
    }

    @Override
    public final int compare(Object leftString, Object rightString) {
        return compareNatural((String) leftString, (String) rightString);
    }
}
