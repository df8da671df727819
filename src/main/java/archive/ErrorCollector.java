package archive;

import java.util.Vector;

/**
 * Collects warnings, errors and fatal errors and formats them
 * into a report.
 */
public final class ErrorCollector {
  /**
   * The number of warnings issued thus far
   */
  int warningCount = 0;

  /**
   * The number of errors issued thus far
   */
  int errorCount = 0;

  /**
   * The number of fatals issued thus far
   */
  int fatalCount = 0;

  /**
   *  The collection of messages reported thus far
   */
  Vector messages = null;

  /**
   * Add a warning to this collection.
   */
  public final void addWarning(String element, String message) {
    // Severity 1 is a warning, 2 an error and 3 fatal, matching the labels in getReport.
    addMessage(new ErrorEntry(1, element, message));
    warningCount++;
  }

  /**
   * Add a error to this collection.
   */
  public final void addError(String element, String message) {
    addMessage(new ErrorEntry(2, element, message));
    errorCount++;
  }

  /**
   * Add a fatal to this collection.
   */
  public final void addFatal(String element, String message) {
    addMessage(new ErrorEntry(3, element, message));
    fatalCount++;
  }

  /**
   * Get the final report as a String, or null if nothing was reported.
   */
  public final String getReport() {
    // If nothing was recorded the report is null, which also keeps messages from being read while
    // it is still null.
    if(warningCount == 0
       && errorCount == 0
       && fatalCount == 0)
      return null;

    StringBuilder res = new StringBuilder(1024);
    for(int i = 0; i < messages.size(); i++) {
      ErrorEntry e = (ErrorEntry) messages.get(i);
      // Entries are numbered from 1 in the order they were added, for example "[1, ERROR]: at /a:
      // text ".
      res.append("[").append(String.valueOf(i + 1)).append(", ");
      switch(e.severity) {
      case 1:
        res.append("WARNING");
        break;
      case 2:
        res.append("ERROR");
        break;
      case 3:
        res.append("FATAL");
        break;
      }
      res.append("]: ");
      if(e.location != null)
        res.append("at ").append(e.location).append(": ");
      // Every entry ends with a space, so the report ends with a trailing space.
      res.append(e.text).append(" ");
    }

    return res.toString();
  }

  /**
   * Add an entry to the vector.
   * @param newMessage The new message to add
   */
  private void addMessage(ErrorEntry newMessage) {
    // The list is created on the first message.
    if(messages == null)
      messages = new Vector();
    messages.add(newMessage);
  }
}
