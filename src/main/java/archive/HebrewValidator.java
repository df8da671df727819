/*
 * A singleton that answers from a 1520-entry table filled in the static initializer. Two values,
 * 8215 and 8254, are accepted outside it.
 */
package archive;

import java.util.Arrays;

public final class HebrewValidator implements CharValidator {
    
  private static HebrewValidator instance = new HebrewValidator(); 

    public static HebrewValidator getInstance(){
        return instance;
    }

    private static boolean[] table = null;
    
    static {
      table = new boolean[1520];
           
      // Accepts 0–190 (end exclusive), then clears five entries. Entries 215 and 247 are added on
      // their own, so 191–246 are rejected apart from 215.
      Arrays.fill(table, 0, 191, true);
      table[26] = false;             // 26    - SUBSTITUTE
      table[161] = false;            // 161   ¡ INVERTED EXCLAMATION MARK
      table[170] = false;            // 170   ª FEMININE ORDINAL INDICATOR
      table[175] = false;            // 175   ¯ MACRON
      table[186] = false;            // 186   º MASCULINE ORDINAL INDICATOR
      table[215] = true;             // 215   × MULTIPLICATION SIGN
      table[247] = true;             // 247   ÷ DIVISION SIGN
      // Sets 1488–1514, because the end index 1515 is exclusive; 1515–1519 stay false.
      Arrays.fill(table, 1488, 1515, true);        
    }
    
    public final boolean accepts(int ch) {   
        // A negative value indexes the table and throws; values from 1520 up pass only if equal to
        // 8215 or 8254.
        if (ch < 1520 && table[ch]
                || ch == 8215
                || ch == 8254)
            return true;
        
        return false;
        
        
    }

}
