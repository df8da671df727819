/*
 * Holds one authentication provider read from an XML element, with its id attribute, display label
 * and short name.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class ProviderItem {
  public final String id;
  public final String shortName;
  private String label;

  public ProviderItem(XmlElement provider) throws ExSyntaxError,
      XPath.ExInvalid {
    this.id = provider.selectValue("@id");
    // A provider without a label element is displayed by its id.
    this.label = provider.selectStringOr("label", this.id);
    provider.selectStringOr("description", this.label);
    this.shortName = provider.selectStringOr("shortname", "");
  }

  final public String toString() {
    return this.label;
  }

  /**
   * A null argument matches only when this id is null, a String is compared with the id, and any
   * other argument is cast to ProviderItem and compared by id.
   */
  final public boolean equals(Object object) {
    if (object == null) {
      return this.id == null ? true : false;
    } else if (object instanceof String) {
      String string = (String)object;
      return this.id.equals(string);
    } else {
      ProviderItem other = (ProviderItem)object;
      return other.id.equals(this.id);
    }
  }
}
