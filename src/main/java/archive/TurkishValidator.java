/*
 * A singleton that answers from a 360-entry table filled in the static initializer, with no values
 * accepted above it.
 */
package archive;

import java.util.Arrays;

 public final class TurkishValidator implements CharValidator {
    
  private static TurkishValidator instance = new TurkishValidator(); 

    public static TurkishValidator getInstance(){
        return instance;
    }

    private static boolean[] table = null;
    
    static {
      table = new boolean[360];
           
      // Accepts 0–255, then clears seven entries, so for example 208 and 254 are rejected.
      Arrays.fill(table, 0, 256, true);
      table[26] = false;             // 26    - SUBSTITUTE
      table[208] = false;            // 208
      table[221] = false;            // 221
      table[222] = false;            // 222
      table[240] = false;            // 240
      table[253] = false;            // 253
      table[254] = false;            // 254
      
      // These six are the only entries accepted above 255; everything else from 256 to 359 stays
      // false.
      table[286] = true;             // 286 
      table[287] = true;             // 287 
      table[304] = true;             // 304 
      table[305] = true;             // 305 
      table[350] = true;             // 350 
      table[351] = true;             // 351 
    }
    
    public final boolean accepts(int ch) {   
        // A negative value indexes the table and throws; any value of 360 or more is rejected.
        if (ch < 360 && table[ch])
            return true;
        
        return false;
        
        
    }

}
