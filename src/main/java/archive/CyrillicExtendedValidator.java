/*
 * A singleton that answers from a 1120-entry boolean table, which the static initializer fills
 * once. One extra value, 8470, is accepted outside the table.
 */
package archive;

import java.util.Arrays;

public final class CyrillicExtendedValidator implements CharValidator {
    
  private static CyrillicExtendedValidator instance = new CyrillicExtendedValidator();

  public static CyrillicExtendedValidator getInstance(){
      return instance;
  }
  
  
  private static boolean[] table = null;
  
  static {
      table = new boolean[1120];
           
      // The end index is exclusive, so 0 through 160 start out accepted before the single
      // exceptions below.
      Arrays.fill(table, 0, 161, true);
      table[26] = false;             // 26  - SUBSTITUTE
      table[167] = true;             // 167 - SECTION SIGN
      table[173] = true;             // 173 - SOFT HYPHEN
      Arrays.fill(table, 1025, 1120, true);
      table[1037] = false;           // 1037 = Ѝ
      table[1104] = false;           // 1104
      table[1117] = false;           // 1117
  }
    
    public final boolean accepts(int ch) {   
        // The bound check runs first, so the table is indexed only below 1120; for example 1104 is
        // rejected and 8470 is accepted. A negative value reaches the array index and throws
        // ArrayIndexOutOfBoundsException.
        if (ch < 1120 && table[ch] || ch == 8470)
            return true;
        
        return false;
        
        
    }

}
