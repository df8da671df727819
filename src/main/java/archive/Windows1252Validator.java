/*
 * An eagerly created singleton that decides acceptance with one boolean expression: two ranges
 * plus twenty-seven single values.
 */
package archive;

public final class Windows1252Validator implements CharValidator
{
  private static Windows1252Validator instance = new Windows1252Validator();
  
  private Windows1252Validator(){
  }
  
  public static Windows1252Validator getInstance(){
      return instance;
  }
  
  
  public final boolean accepts(int ch){
      // Accepts 0–0x7F and 0xA0–0xFF, so 0x80–0x9F always fail. Unlike the table-based validators,
      // negatives are rejected here without any array access.
      if((ch >= 0 && ch <= 0x7F) || (ch >= 0xA0 && ch <= 0xFF) ||
              ch == 0x20AC || ch == 0x201A || ch == 0x0192 || ch == 0x201E ||
              ch == 0x2026 || ch == 0x2020 || ch == 0x2021 || ch == 0x02C6 ||
              ch == 0x2030 || ch == 0x0160 || ch == 0x2039 || ch == 0x0152 ||
              ch == 0x017D || ch == 0x2018 || ch == 0x2019 || ch == 0x201C ||
              ch == 0x201D || ch == 0x2022 || ch == 0x2013 || ch == 0x2014 ||
              ch == 0x02DC || ch == 0x2122 || ch == 0x0161 || ch == 0x203A ||
              ch == 0x0153 || ch == 0x017E || ch == 0x0178)
          return true;
      
      else
          return false;
              
  }

}
