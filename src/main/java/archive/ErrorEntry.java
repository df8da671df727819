package archive;

/**
 * Class for holding error entries.
 */
public final class ErrorEntry {
  /**
   * Error severity: 1 warning, 2 error, 3 fatal
   */
  int severity;

  /**
   * The document location of a message, or null.
   */
  String location;

  /**
   * The actual error message itself
   */
  String text;

  /**
   * The severity is not checked; a value outside 1 to 3 prints with no label in the report.
   */
  public ErrorEntry(int severity, String location, String text) {
    this.severity = severity;
    this.location = location;
    this.text = text;
  }
}
