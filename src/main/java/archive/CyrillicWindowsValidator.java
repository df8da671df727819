/*
 * An eagerly created singleton that decides acceptance with one boolean expression and no lookup
 * table.
 */
package archive;

public final class CyrillicWindowsValidator implements CharValidator {
    private static CyrillicWindowsValidator instance = new CyrillicWindowsValidator(); 
  
   
    private CyrillicWindowsValidator() {    
    }
    
    
    public static CyrillicWindowsValidator getInstance(){
        return instance;
    }

    
    
    public final boolean accepts(int ch) {
    
        
        // Accepts up to 127 (negatives too), 1025–1103, 1105–1119, 1168, 1169, and eighteen listed
        // values from 8211 to 8482. 1104 is the only value between 1025 and 1119 that fails. The
        // 8210–8482 range test short-circuits the list for all other values.
        if (ch <= 127 ||
                (ch >= 1025 && ch <= 1103) ||
                ch == 1105 ||
                ch >= 1105 && ch <= 1119 || 
                ch == 1168 ||
                ch == 1169 ||
                (ch > 8210 && ch <= 8482 && 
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
                        || ch == 8470
                        || ch == 8482)))
            
            return true;
        
        return false;
    }

}
