/*
 * A singleton that answers from a 1000-entry boolean table built in the static initializer. Three
 * values above 8212 are also accepted, outside the table.
 */
package archive;

import java.util.Arrays;

public final class GreekValidator implements CharValidator {
    
  private static GreekValidator instance = new GreekValidator();

  public static GreekValidator getInstance(){
      return instance;
  }
  
  
  private static boolean[] table = null;
  
  static {
      table = new boolean[1000];   
      
      // The end index is exclusive, so 0–160 are accepted first; 26 is then cleared.
      Arrays.fill(table, 0, 161, true);	  
	  table[26] = false;            // 26 = 0x1A
      table[163] = true;
      // Sets 166–179. Entries 170, 174 and 175 are cleared again just below, so for example 170 is
      // rejected while 171 is accepted.
      Arrays.fill(table, 166, 180, true);
      table[170] = false;           // 170 = 0xAA
      table[174] = false;           // 174 = 0xAE
      table[175] = false;           // 175 = 0xAF
      table[183] = true;            // 183 = 0xB7
      table[187] = true;            // 187 = 0xBB
      table[189] = true;            // 189 = 0xBD
      table[700] = true;            // 700
      table[701] = true;            // 701
      table[890] = true;            // 890
      table[894] = true;            // 894
      
      // u0384 = 900
      // u03CE = 974
      Arrays.fill(table, 900, 974+1, true);
      // These four entries are cleared after the 900–974 fill, leaving gaps inside that range.
      table[903] = false;            // 903
      table[907] = false;            // 907
      table[909] = false;            // 909
      table[930] = false;            // 930
  }
    
    public final boolean accepts(int ch) {   
        // Values below 1000 use the table. Above it only 8213, 8364 and 8367 pass, so 1000–8212
        // always fail. A negative value indexes the array and throws.
        if (ch < 1000 && table[ch] || 
              ch > 8212 && 
                      (ch == 8213
                      || ch == 8364
                      || ch == 8367))
            return true;
        
        return false;
        
        
    }

}
