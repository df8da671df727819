package archive;

import java.util.Collection;

/**
 * An error reported as a tree of names: its own name (the error class), the names it also answers
 * to, and the error it was caused by. try/catch matches its clauses against these names.
 */
public interface Tree
{
   String getName();

   String getDescription();

   String getTrace();

   /**
    * The other names this error answers to, which catch clauses also match.
    */
   Collection<String> getChildren();

   Tree getParent();
}
