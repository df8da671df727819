package archive;

/**
 * Visitor pattern for strings.
 */
public interface StringVisitor {
    /**
        Used during visits of an ordered set of strings. Strings are presented
        in order and the visitor can stop the visit.
        @param item The current string in the set
        @param index The position of the string in the set
        @return Return true if visiting more strings in the set is desired.
    */
    boolean accept(String item, int index);
}
