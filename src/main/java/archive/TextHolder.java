package archive;

/**
* Holds a text value.
*/
public class TextHolder {
  
  /** Creates a new instance of TextHolder */
  public TextHolder(String text) {
    // The text field is public and mutable, and null is kept as given.
    this.text = text;
  }
  
  /** The text value.*/
  public String text;
  
}
