/*
 * An eagerly created singleton that accepts any int up to 255, so negative values pass as well.
 */
package archive;

public final class Latin1Validator implements CharValidator {
    private static Latin1Validator instance = new Latin1Validator(); 
  
   
    private Latin1Validator() {    
    }
    
    
    public static Latin1Validator getInstance(){
        return instance;
    }

    
    
    public final boolean accepts(int ch) {
    
        
        if (ch <= 255)
            
            return true;
            
        
        return false;
    }

}
