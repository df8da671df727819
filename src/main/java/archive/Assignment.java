/*
 * Holds a name, an optional index and a value, and renders them as text such as a[2]=5, or a=5
 * when index is null.
 */
package archive;

public final class Assignment
{
   public String name;
   public String index;
   public String value;

   public Assignment()
   {
   }

   @Override
   public final String toString()
   {
      String target = name;
      if (index != null)
         target = target + "[" + index + "]";
      return target + "=" + value;
   }
}
