/*
 * A named, ordered list of timing samples that ExecutionTimeLog fills and then analyzes.
 */
package archive;

import java.util.ArrayList;
import java.util.List;

public final class Series {
    String name;
    List samples;

    public Series(String name) {
        this.name = name;
        this.samples = new ArrayList();
    }

}
