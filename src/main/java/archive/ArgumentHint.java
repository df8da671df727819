package archive;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/** A completion candidate describing a command argument.

    <P>A verbose description of the argument is printed out
    for this candidate.
*/

public final class ArgumentHint extends NamedItem {
    /** The display name of the argument, including the leading
        '-' or ':'.
    */
    private String name;
    /** A description of the argument, or null if there is none.
    */
    private String description;
    /** The type of the argument, or null.
    */
    private String type;
    /** The minimum number of times the argument must appear.
    */
    private int minOccurs;
    /** The maximum number of times the argument can appear.
    */
    private int maxOccurs;
    /** A Collection of String instances giving possible values
        for the argument, or null for no restriction.
    */
    private Collection values;

    /** Construct from a set of data fields.

        @param name Argument name such as '-csum'.
        @param description Optional documentation, or null.
        @param text As for NamedItem.
        @param type Optional type name, or null.
        @param minOccurs As described.
        @param maxOccurs As described.
        @param values As described.
    */
    public ArgumentHint(String name,
                        String description,
                        String text,
                        String type,
                        int minOccurs,
                        int maxOccurs,
                        Collection values) {
        super(text);
        this.name = name;
        this.description = description;
        this.type = type;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        this.values = values;
    }

    @Override
    public final void printTo(PrintStream out) {
        out.print("    "+name+" [");
        if (type != null) {
            out.print(type+" ");
        }
        // A minimum of 0 means optional. A maximum of 0 or Integer.MAX_VALUE counts as no limit
        // and is not shown.
        if (minOccurs == 0) {
            out.print("optional");
            if (maxOccurs == 0 || maxOccurs == Integer.MAX_VALUE) {
                //
                // No upper limit shown
                //
            } else {
                //
                // Optional, and a limited number of times
                //
                out.print("("+maxOccurs+")");
            }
        } else if (minOccurs != maxOccurs) {
            if (maxOccurs == Integer.MAX_VALUE) {
                //
                // Minimum and no maximum
                //
                out.print("mandatory("+minOccurs+",infinity)");
            } else if (maxOccurs == 0) {
                out.print("mandatory");
            } else {
                out.print("mandatory("+minOccurs+","+maxOccurs+")");
            }
        } else {
            //
            // Exact number of occurrences
            //
            out.print("mandatory("+minOccurs+")");
        }
        out.println("]");
        if (description != null) {
            out.println("         "+description);
        }
        // Values are joined with ", " inside brackets: ["true", "false"] prints "[true, false]".
        if (values != null) {
            out.print("         [");
            boolean first = true;
            Iterator j = values.iterator();
            while (j.hasNext()) {
                String cur = (String)j.next();
                if (first) {
                    first = false;
                } else {
                    out.print(", ");
                }
                out.print(cur);
            }
            out.println("]");
        }
    }
}
