package archive;

/**
 * Attribute step of a path (@name); the name is kept without the "@".
 */
public final class NameSelector extends TextHolder {

  /**
   * Takes the attribute name without its leading '@'.
   */
  public NameSelector(String name) {
    super(name);
  }
}
