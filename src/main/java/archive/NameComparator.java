/*
 * Orders File objects by bare name with String.compareTo, so ordering is case-sensitive and
 * ignores parent directories.
 */
package archive;

import java.io.File;
import java.util.Comparator;

final class NameComparator implements Comparator {

    public final int compare (Object value1, Object value2) {
        File handle1 = (File)value1;
        File handle2 = (File)value2;
        return (handle1.getName().compareTo(handle2.getName()));
    } // compare()

} // NameComparator
