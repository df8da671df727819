/*
 * An eagerly created singleton that accepts every value up to 127, negatives included. It also
 * accepts the closed range 1040–1103 and the two single values 1025 and 1105, and rejects
 * everything else.
 */
package archive;

public final class CyrillicBasicValidator implements CharValidator {
    private static CyrillicBasicValidator instance = new CyrillicBasicValidator(); 
  
   
    private CyrillicBasicValidator() {    
    }
    
    
    public static CyrillicBasicValidator getInstance(){
        return instance;
    }

    
    
    public final boolean accepts(int ch) {
    
        
        if (ch <= 127 ||
                (ch >= 1040 && ch <= 1103) ||
                ch == 1105 ||
                ch == 1025)
            
            return true;
            
        
        return false;
    }

}
