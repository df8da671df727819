/*
 * Turns a slash-separated path into a list of steps and walks an XmlElement tree with them.
 * compile builds ElementMatcher steps for names and a NameSelector for an @attribute step, and
 * hands any expression containing a bracket to XPathCompiler. select and selectFrom gather every
 * match depth-first. locate returns the first match and can instead build the missing elements and
 * attributes, filling new elements from a step's predicate through autoCreate. Every method reads
 * the public steps list, which stays null after the no-arg constructor until addStep creates it.
 */
package arc.xml.xpath;

import archive.AllMatcher;
import archive.AbstractAttribute;
import archive.Attribute;
import archive.AttributeMatcher;
import archive.ChildValueMatcher;
import archive.ElementMatcher;
import archive.ElementPredicate;
import archive.NameSelector;
import archive.TextHolder;
import archive.XmlElement;
import arc.xml.xpath.parser.XPathCompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public final class XPath {

  /**
   * Leaves steps null, so select and toString return null until addStep is called.
   */
  public XPath() {
    steps = null;
  }

  private XPath(List steps) {
    this.steps = steps;
  }

  public static XPath compile(String expression) throws ExSyntaxError, XPath.ExInvalid {
    // normalize returns null for a path of only slashes, which compiles to a path without steps.
    expression = normalize(expression);
    if (expression == null)
      return new XPath(new ArrayList());
    // Bracketed predicates need the full compiler; the code below splits plain names only.
    if (expression.indexOf('[') != -1) {
      return XPathCompiler.compile(expression);
    }
    // count steps
    int nSteps = 0;
    // Each pass finds one more slash, so for a/b/c nSteps ends at 2, the number of separators; it
    // sizes the list and feeds the attribute check.
    for (int i = expression.indexOf('/'); i >= 0; ++nSteps) {
      i = expression.indexOf('/', i + 1);
    }
    List list = new ArrayList(nSteps);
    int i = 0;
    // Takes each segment before a slash in turn; an @ segment becomes a NameSelector and returns
    // at once, so an attribute is always the last step.
    for (int j = expression.indexOf('/', i); j != -1; j = expression.indexOf('/', i)) {
      String expr = expression.substring(i, j);
      if (expr.startsWith("@")) {
        String name = expr.substring(1);
        list.add(new NameSelector(name));
        if (list.size() < nSteps)
          throw new XPath.ExInvalid(expr, "trailing separaators after attribute");
        return new XPath(list);
      }
      list.add(new ElementMatcher(expr));
      i = j + 1;
      if (i >= expression.length())
        break;
    }

    // The text after the last slash, or the whole expression when there is no slash, becomes the
    // final step: a/b/@id yields a, b and a NameSelector for id.
    if (i < expression.length()) {
      String expr = expression.substring(i);
      if (expr.startsWith("@")) {
        String name = expr.substring(1);
        list.add(new NameSelector(name));
      } else {
        list.add(new ElementMatcher(expr));
      }
    }
    return new XPath(list);
  }

  /**
   * Strips leading slashes, returning null once only a single slash is left, then strips trailing
   * ones: //a/b/ gives a/b, and // gives null. An empty string comes back unchanged.
   */
  public static String normalize(String expression) {
    for (; expression.startsWith("/"); expression = expression.substring(1))
      if (expression.length() == 1)
        return null;

    for (; expression.endsWith("/"); expression = expression.substring(0, expression.length() - 1));
    return expression;
  }

  /**
   * Creates the list on first use, so steps can be built one by one after the no-arg constructor.
   */
  public final void addStep(TextHolder step) {
    if (steps == null)
      steps = new ArrayList();
    steps.add(step);
  }

  public final List select(XmlElement root) {
    if (steps == null)
      return null;
    return selectFrom(root, 0);
  }

  /**
   * Depth-first search from startIndex that returns the first matching element or attribute. It
   * returns null when startIndex equals the step count, which includes any path without steps.
   */
  public AbstractAttribute locate(XmlElement root, int startIndex, boolean autoCreate, String autoCreatePreview) {
    if (startIndex == steps.size())
      return null;
    TextHolder rb = (TextHolder) steps.get(startIndex);
    if (rb instanceof ElementMatcher) {
      ElementMatcher element = (ElementMatcher) rb;
      // A .. step moves to the parent without consuming a child, and yields null at the top of the
      // tree.
      if (element.text.equals("..")) {
        if (root.parent == null) {
          return null;
        }
        return locate(root.parent, startIndex + 1, autoCreate, autoCreatePreview);
      }
      if (root.children != null)
        for (int i = 0; i < root.children.size(); ++i) {
          XmlElement node = (XmlElement) root.children.get(i);
          if (!element.matches(node, i))
            continue;
          // On the last step the first matching child is returned without searching any other
          // child.
          if (startIndex == steps.size() - 1) {
            return node;
          }
          AbstractAttribute result = locate(node, startIndex + 1, autoCreate, autoCreatePreview);
          if (result != null) {
            return result;
          }
        }

      // Creation happens only after every existing matching child has failed, so existing branches
      // are always preferred over new ones.
      if (!autoCreate)
        return null;
      XmlElement newElement = new XmlElement(element.text);
      root.appendChild(newElement);
      ElementPredicate condition = element.childMatcher;
      if (condition != null)
        autoCreate(newElement, condition);
      if (startIndex == steps.size() - 1) {
        // Only the element created for the last step receives the preview value; intermediate new
        // elements get none.
        newElement.value = autoCreatePreview;
        return newElement;
      }
      AbstractAttribute result = locate(newElement, startIndex + 1, autoCreate, autoCreatePreview);
      if (result != null) {
        return result;
      }

    } else {
      // Any step that is not an ElementMatcher is treated as an attribute step, which always ends
      // the walk. With autoCreate set, a missing attribute is added using the preview value.
      NameSelector nsel = (NameSelector) rb;
      Attribute attribute = root.getAttribute(nsel.text);
      if (attribute == null && autoCreate) {
        attribute = new Attribute(nsel.text, autoCreatePreview);
        root.addAttribute(attribute);
      }
      return attribute;
    }
    return null;
  }

  @SneakyThrows
  private void autoCreate(XmlElement target, ElementPredicate condition) {
    if (condition instanceof AllMatcher) {
      AllMatcher ameq = (AllMatcher) condition;
      for (Iterator it = Collections.unmodifiableCollection(ameq.matchers).iterator(); it.hasNext();) {
        ElementPredicate conditionPart = (ElementPredicate) it.next();
        autoCreate(target, conditionPart);
      }
    } else if (condition instanceof AttributeMatcher) {
      AttributeMatcher ameq = (AttributeMatcher) condition;
      String lhs = ameq.name;
      if (ameq.op != 1) {
        throw new Exception("Can only create XPath elements with attributes that have constant values.");
      }
      String rhs = ameq.value.toString();
      Attribute attr = new Attribute(lhs, rhs);
      target.addAttribute(attr);
    } else if (condition instanceof ChildValueMatcher) {
      ChildValueMatcher nmeq = (ChildValueMatcher) condition;
      String lhs = nmeq.name;
      if (nmeq.op != 1) {
        throw new Exception("Can only create XPath elements with element that have constant values.");
      }
      String rhs = nmeq.value.toString();
      XmlElement element = new XmlElement(lhs, rhs);
      target.appendChild(element);
    } else {
      throw new Exception("Cannot auto create XPaths with expressions other than 'attr=value' or 'attr1=value and attr2=value'.");
    }
  }

  /**
   * Collects every match below base in child order, returning null rather than an empty list when
   * nothing matches.
   */
  public List selectFrom(XmlElement base, int startIndex) {
    if (startIndex == steps.size())
      return null;
    TextHolder rb = (TextHolder) steps.get(startIndex);
    if (rb instanceof ElementMatcher) {
      ElementMatcher element = (ElementMatcher) rb;
      List ret = null;
      if (base.children != null)
        for (int i = 0; i < base.children.size(); ++i) {
          XmlElement node = (XmlElement) base.children.get(i);
          if (!element.matches(node, i))
            continue;
          // At the last step matching children are gathered rather than descended into.
          if (startIndex == steps.size() - 1) {
            if (ret == null)
              ret = new ArrayList();
            ret.add(node);
            continue;
          }
          List children = selectFrom(node, startIndex + 1);
          if (children != null) {
            if (ret == null)
              ret = children;
            else
              ret.addAll(children);
          }
        }

      return ret;
    } else {
      // An attribute step yields a one-element list, or null when base lacks that attribute.
      NameSelector nsel = (NameSelector) rb;
      Attribute attr = base.getAttribute(nsel.text);
      if (attr == null)
        return null;
      List ret = new ArrayList(1);
      ret.add(attr);
      return ret;
    }
  }

  @Override
  public final String toString() {
    if (steps == null)
      return null;
    String ret = null;
    for (Iterator iterator = steps.iterator(); iterator.hasNext();) {
      TextHolder rb = (TextHolder) iterator.next();
      if (ret == null)
        ret = rb.text;
      else
        ret = (new StringBuilder()).append(ret).append("/").append(rb.text).toString();
    }

    return ret;
  }

  /**
   * Holds TextHolder steps in path order and is shared by all walking methods; it is public, so
   * callers can change it directly.
   */
  public List steps;

    /**
     * Checked Throwable whose message embeds the rejected expression and the reason.
     */
    public static class ExInvalid extends Throwable {

      public ExInvalid(String expression, String detail) {
        super("The xpath '" + expression + "' is invalid: " + detail);
      }
    }
}
