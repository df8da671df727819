/*
 * A lazily created singleton. getInstance builds a 740-entry boolean table on its first call and
 * only then creates the instance, so any instance obtained from it sees a filled table. accepts
 * combines a lookup for values below 740 with a fixed list of seventeen values above 8210.
 */
package archive;

import java.util.Arrays;

public final class Iso8859Validator implements CharValidator {
	
  /**
   * Null until the first getInstance call; this null check is what triggers building the table.
   */
  private static Iso8859Validator instance = null; 
  
  /** Creates a new instance of Iso8859Validator */
  private Iso8859Validator() {    
  }

  public static Iso8859Validator getInstance(){
      if (instance == null){
           // The table is built only inside this branch, before instance is assigned, so the
           // private constructor never reads it.
           table = new boolean[740];
           
           // The end index is exclusive, so 0 through 126 are accepted and 127 is rejected. The
           // next fill sets 127–739 to false, which a new boolean array already holds.
           Arrays.fill(table, 0, 127, true);
           Arrays.fill(table, 127, 740, false);          
          
          // From here on, single entries are switched on. Any value not listed, for example 165,
          // keeps false.
          table[160] = true;
          table[164] = true;
          table[166] = true;
          table[167] = true;
          table[168] = true;
          table[169] = true;
          table[171] = true;
          table[172] = true;
          table[173] = true;
          table[174] = true;
          table[176] = true;
          table[177] = true;
          table[180] = true;
          table[181] = true;
          table[182] = true;
          table[183] = true;
          table[184] = true;
          table[187] = true;
          
          table[193] = true;
          table[194] = true;
          table[196] = true;
          table[199] = true;
          table[201] = true;
          table[203] = true;
          table[205] = true;
          table[206] = true;
          table[211] = true;
          table[212] = true;
          table[214] = true;
          table[215] = true;
          
          table[218] = true;
          
          table[220] = true;
          table[221] = true;
          table[223] = true;
          
          table[225] = true;
          table[226] = true;
          table[228] = true;
          table[231] = true;
          table[233] = true;
          table[235] = true;
          table[237] = true;
          table[238] = true;
          
          table[243] = true;
          table[244] = true;
          table[246] = true;
          table[247] = true;
          
          table[250] = true;
          
          table[252] = true;
          table[253] = true;
          
          // This group extends acceptance past 255. Its last entry is 382, and after it only the
          // five entries from 711 are set.
          table[258] = true;
          table[259] = true;
          table[260] = true;
          table[261] = true;
          table[262] = true;
          table[263] = true;
          table[268] = true;
          table[269] = true;
          table[270] = true;
          table[271] = true;
          table[272] = true;
          table[273] = true;
          table[280] = true;
          table[281] = true;
          table[282] = true;
          table[283] = true;
          table[313] = true;
          table[314] = true;
          table[317] = true;
          table[318] = true;
          table[321] = true;
          table[322] = true;
          table[323] = true;
          table[324] = true;
          table[327] = true;
          table[328] = true;
          table[336] = true;
          table[337] = true;
          table[340] = true;
          table[341] = true;
          table[344] = true;
          table[345] = true;
          table[346] = true;
          table[347] = true;
          table[350] = true;
          table[351] = true;
          table[352] = true;
          table[353] = true;
          table[354] = true;
          table[355] = true;
          table[356] = true;
          table[357] = true;
          table[366] = true;
          table[367] = true;
          table[368] = true;
          table[369] = true;
          table[377] = true;
          table[378] = true;
          table[379] = true;
          table[380] = true;
          table[381] = true;
          table[382] = true;
          
          // The final five entries lie between 711 and 733, so 734–739 stay rejected.
          table[711] = true;
          table[728] = true;
          table[729] = true;
          table[731] = true;
          table[733] = true;
      
          // Assigned only after every table entry is set.
          instance = new Iso8859Validator();
      }
      
      return instance;
  }
  
  /**
   * Static and shared by every instance; it is null until the first getInstance call fills it.
   */
  private static boolean[] table = null;

    public final boolean accepts(int ch) {   
        // Values below 740 use the table. Larger values pass only if they are above 8210 and in
        // the list, so 740–8210 always fail. A negative value indexes the array and throws
        // ArrayIndexOutOfBoundsException.
        if ((ch < 740 && table[ch])
        || (ch > 8210 &&
                (ch == 8211
                || ch == 8212
                || ch == 8216
                || ch == 8217
                || ch == 8218
                || ch == 8220
                || ch == 8221
                || ch == 8222
                || ch == 8224
                || ch == 8225
                || ch == 8226
                || ch == 8230
                || ch == 8240
                || ch == 8249
                || ch == 8250
                || ch == 8364
                || ch == 8482)))
            
            return true;
        
        return false;
        
        
    }

}
