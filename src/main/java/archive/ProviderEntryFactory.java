/*
 * Evaluator that turns each provider XML element into a ProviderItem; the loader argument is not
 * stored.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class ProviderEntryFactory implements Evaluator {
  ProviderEntryFactory(ProviderLoader loader) {}

  public final Object evaluate(Object object) throws ExSyntaxError,
      XPath.ExInvalid {
    XmlElement provider = (XmlElement)object;
    return new ProviderItem(provider);
  }
}
