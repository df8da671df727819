package archive;

/**
 * Simple definition of a MIME type.
 */
public interface MimeType {
  /**
   * Returns the name of this MIME type. Typically, a MIME type is composed of a top-level type and subtype, separated
   * by a slash.
   * 
   * @return name of the MIME type
   */
  public String getName();

  /**
   * Returns the suffix used to label files of this MIME type.
   * 
   * @return the file suffix
   */
  public String getSuffix();

  /**
   * Returns a reference the parent MIME type.
   * 
   * @return the parent MIME type (or NULL if no such type exists).
   */
  public MimeType getParent();
}
