/*
 * Reads an archive as a sequence of entries and exposes them by index. Subclasses supply
 * getNextEntry and canRewind, and getEntryAt turns those forward reads into indexed access by
 * caching the entry at the current position and skipping ahead, or counting again from the start
 * after a rewind. writeEntryIndex walks the indices from 0 through getEntryAt and writes each
 * entry to a sink. The class also holds static Saxon helpers that build treat-as checks,
 * collations from a property set and attribute value template expressions.
 */
package archive;

import java.io.IOException;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.CardinalityChecker;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ExpressionParser;
import net.sf.saxon.expr.ExpressionVisitor;
import net.sf.saxon.expr.FirstItemExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.RoleLocator;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.instruct.SimpleContentConstructor;
import net.sf.saxon.sort.AlphanumericCollator;
import net.sf.saxon.sort.LowercaseFirstCollator;
import net.sf.saxon.sort.NamedCollation;
import net.sf.saxon.sort.StringCollator;
import net.sf.saxon.sort.UppercaseFirstCollator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.Cardinality;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public abstract class ArchiveInput {
	/**
	 * Entry returned by the last successful getEntryAt; it is served again without reading when
	 * the same index is asked for.
	 */
	private Resource currentEntry = null;
	/**
	 * Index of currentEntry. It is -1 until the first entry is read, so getEntryAt(-1) on a fresh
	 * input returns the null cache.
	 */
	public long position;

	{
		position = -1L;
	}

	/**
	 * Default answer for subclasses; nothing in this class consults it.
	 */
	public boolean supportsRandomAccess() {
		return false;
	}

	/**
	 * Consulted by getEntryAt only when an earlier index is requested; false makes that request
	 * fail.
	 */
	public abstract boolean canRewind() throws IOException;

	public long getPosition() {
		return this.position;
	}

	/**
	 * Lists entries 0, 1, 2 and onward until getEntryAt returns null, passing each index with the
	 * entry's name, label and size. On an input that cannot rewind this works only while position
	 * is at most 0, because asking for index 0 after later reads throws.
	 */
	public final void writeEntryIndex(EntrySink out) {
		ArchiveInput reader = this;
		long count = 0L;
		long max = Long.MAX_VALUE;
		for (; count < max; count += 1L) {
			Resource entry;
			if ((entry = reader.getEntryAt(count)) == null) {
				break;
			}
			String name = entry.getName();

			out.write(new FileSplitter(count, name, entry.getLabel(), entry.getSize()));
		}
	}
	/**
	 * getEntryAt always passes false and treats null as the end of the archive.
	 */
	public abstract Resource getNextEntry(boolean skip)
		throws IOException;
	  
	/**
	 * Turns forward-only reads into indexed access. On a fresh input, asking for 2 gives from 0
	 * and gap 2, so two entries are skipped and the third read, index 2, is cached and returned
	 * with position set to 2.
	 */
	public Resource getEntryAt(long pos) {
	    try {
		    if (pos == this.position) {
		        return this.currentEntry;
		    }

		    if ((pos < getPosition()) && (!canRewind())) {
		        throw new Exception("Archive is not random access - cannot retrieve entry before current position.");
		    }
		    long from;
		    // Before the first read position is -1, and canRewind above has gone back to the start
		    // for an earlier index, so in both cases the gap is measured from 0.
		    if ((from = getPosition()) < 0L || pos < from) {
		        from = 0L;
		    }
		    long gap = pos - from;
		    for (long i = 0L; i < gap; i += 1L) {
		        ArchiveInput self = this;
		        // Running out while skipping returns null and leaves position and currentEntry as
		        // they were.
		        if (self.getNextEntry(false) == null) {
		            return null;
		        }
		    }
		    ArchiveInput self = this;
		    this.currentEntry = self.getNextEntry(false);

		    this.position = pos;

		    return this.currentEntry;
		}
	    catch (Throwable thrown) {
	    	// Every failure, including the one thrown above, leaves unchecked through sneakyThrow.
	    	throw sneakyThrow(thrown);
	    }
  	}
	  public void close() throws IOException {
	}
	  public static void skipRemaining(MetaInputStream stream) throws IOException {
		    long remaining;
		    // A zero or negative count skips nothing.
		    if ((remaining = stream.remaining()) > 0L) {
		      stream.skip(remaining);
		    }
	  }
	  // Extracts bits 13 to 15 of the flags.
	  public static int getTypeBits(int flags)
	  {
		    // For 0xA000 the mask keeps bits 15 and 13, giving 0b101 = 5; results range from 0 to
		    // 7.
		    return (flags & 0xE000) >> 13;
	  }
	  public static Expression treatAs(Expression exp, SequenceType type)
	  {
		    // Both checks share this locator, so a wrong item type and a wrong count both report
		    // XPDY0050.
		    RoleLocator err = new RoleLocator(2, "treat as", 0);
		    err.setErrorCode("XPDY0050");
		    Expression iexp = new ItemChecker(exp, type.getPrimaryType(), err);

		    // The item check is applied first, and the cardinality check wraps it.
		    return CardinalityChecker.makeCardinalityChecker(iexp, type.getCardinality(), err);
	  }
	  /**
	   * Picks the base from an explicit class, else rules, else a language tag, else the default
	   * locale. It then applies strength and the related options to a java.text Collator, and
	   * finally the case-order and alphanumeric wrappers.
	   */
	  public static StringCollator createCollation(Configuration resolver, String uri, Properties props)
		    throws XPathException
		{
		    Collator namedCollator = null;
		    StringCollator namedCollation = null;
		    NamedCollation adapter;
		    String className;
		    
		    if ((className = props.getProperty("class")) != null) {
		      Object nc;
		      // A Comparator that is neither a Collator nor a StringCollator is adapted by
		      // NamedCollation under the given URI; anything else is rejected.
		      if ((nc = resolver.getInstance(className, (ClassLoader) null)) instanceof Collator)
		        namedCollator = (Collator)nc;
		      else if ((nc instanceof StringCollator))
		        namedCollation = (StringCollator)nc;
		      else if ((nc instanceof Comparator)) {
		        adapter = new NamedCollation(uri, (Comparator)nc);
		        namedCollation = adapter;
		      } else {
		        throw new XPathException("Requested collation class " + className + " is not a Comparator");
		      }
		    }

		    // Rules and language apply only when no class was given.
		    if ((namedCollator == null) && (namedCollation == null)) {
		      String rules;
		      if ((rules = props.getProperty("rules")) != null) {
		        if (namedCollator == null)
		        {
		          try
		          {
		            RuleBasedCollator rbc = new RuleBasedCollator(rules);
		            namedCollator = rbc;
		          } catch (ParseException e) {
		            throw new XPathException("Invalid collation rules: " + e.getMessage());
		          }
		        }
		      }

		      if (namedCollator == null)
		      {
		        String lang;
		        String country; 
		        if ((lang = props.getProperty("lang")) != null)
		        {
		          int pos;
		          // A tag like en-GB splits into language en and country GB. With no hyphen, or
		          // with one at the start, the whole text is the language and the country is
		          // empty.
		          if ((pos = lang.indexOf("-")) <= 0) {
		            country = "";
		          } else {
		            country = lang.substring(pos + 1);
		            lang = lang.substring(0, pos);
		          }
		          Locale locale = new Locale(lang, country);
		          namedCollator = Collator.getInstance(locale);
		        } else {
		          namedCollator = Collator.getInstance();
		        }
		      }
		    }
		    // Strength, the ignore options and decomposition reach only a java.text Collator, so a
		    // class that supplied a StringCollator or a plain Comparator skips them.
		    if (namedCollator != null)
		    {
		      String strength;
		      if ((strength = props.getProperty("strength")) != null) {
		        if ((strength.equals("primary")) && ((namedCollator instanceof Collator))) {
		          // The values 0 to 3 are the Collator constants PRIMARY, SECONDARY, TERTIARY and
		          // IDENTICAL.
		          namedCollator.setStrength(0);
		        }
		        else if (strength.equals("secondary")) {
		          namedCollator.setStrength(1);
		        } else if (strength.equals("tertiary")) {
		          namedCollator.setStrength(2);
		        } else if (strength.equals("identical")) {
		          namedCollator.setStrength(3);
		        } else {
		          throw new XPathException("strength must be primary, secondary, tertiary, or identical");
		        }
		      }
		      String s;
		      // The ignore options act only when strength is absent and are applied in order, so
		      // the last yes wins: ignore-width and ignore-case both set to yes end at secondary.
		      if ((s = props.getProperty("ignore-width")) != null) {
		        if ((s.equals("yes")) && (strength == null) && ((namedCollator instanceof Collator))) {
		          namedCollator.setStrength(2);
		        } else if (!s.equals("no")) {
		          throw new XPathException("ignore-width must be yes or no");
		        }
		      }
		      if (((s = props.getProperty("ignore-case")) != null) && (strength == null) && ((namedCollator instanceof Collator)))
		      {
		        if (s.equals("yes")) {
		          namedCollator.setStrength(1);
		        } else if (!s.equals("no")) {
		          throw new XPathException("ignore-case must be yes or no");
		        }
		      }
		      if ((s = props.getProperty("ignore-modifiers")) != null) {
		        if ((s.equals("yes")) && (strength == null) && ((namedCollator instanceof Collator))) {
		          namedCollator.setStrength(0);
		        } else if (!s.equals("no")) {
		          throw new XPathException("ignore-modifiers must be yes or no");
		        }
		      }
		      if (((s = props.getProperty("decomposition")) != null) && ((namedCollator instanceof Collator)))
		      {
		        if (s.equals("none")) {
		          // The values 0, 1 and 2 are the Collator constants NO_DECOMPOSITION,
		          // CANONICAL_DECOMPOSITION and FULL_DECOMPOSITION.
		          namedCollator.setDecomposition(0);
		        } else if (s.equals("standard")) {
		          namedCollator.setDecomposition(1);
		        } else if (s.equals("full")) {
		          namedCollator.setDecomposition(2);
		        } else {
		          throw new XPathException("decomposition must be non, standard, or full");
		        }
		      }
		    }

		    // Wraps a plain Collator so that every path returns a StringCollator.
		    if (namedCollation == null) {
		      adapter = new NamedCollation(uri, namedCollator);

		      namedCollation = adapter;
		    }
		    String opt;
		    // "#default" is ignored. Any other case-order sets the collator, if any, to secondary
		    // strength before wrapping.
		    if (((opt = props.getProperty("case-order")) != null) && (!"#default".equals(opt)))
		    {

		      if (namedCollator != null) {
		        // Secondary strength stops the base collator from separating case, which leaves
		        // case order to the wrapper; this overrides any strength set above.
		        namedCollator.setStrength(1);
		      }
		      if (opt.equals("lower-first")) {
		        namedCollation = new LowercaseFirstCollator(namedCollation);
		      } else {
		        if (!opt.equals("upper-first")) {
		          throw new XPathException("case-order must be lower-first, upper-first, or #default");
		        }

		        namedCollation = new UppercaseFirstCollator(namedCollation);
		      }
		    }
		    // The alphanumeric wrapper goes outermost, around any case-order wrapper.
		    if (((opt = props.getProperty("alphanumeric")) != null) && (!"no".equals(opt)))
		    {

		      if (opt.equals("yes")) {
		        namedCollation = new AlphanumericCollator(namedCollation);
		      } else {
		        throw new XPathException("alphanumeric must be yes or no");
		      }

		    }

		    return namedCollation;
	}
	  public static Expression parseAttributeTemplate(String attval, int line, StaticContext ns)
	  {
	    try {
		    List components = new ArrayList(5);
		    int length = attval.length();
		    int x = 0;
		    ExpressionVisitor env = ExpressionVisitor.make(ns);

		    while (x < length) {
		      int l = attval.indexOf("{", x);
		      int tl = attval.indexOf("{{", x);
		      int r = attval.indexOf("}", x);
		      int tr = attval.indexOf("}}", x);
		      // Taken while any brace remains at or after x; otherwise the rest is added as one
		      // literal.
		      if (((l >= 0) && (length >= l)) || ((r >= 0) && (length >= r)))
		      {
		        if ((r >= 0) && ((l < 0) || (r < l)))
		        {
		          // a closing brace outside an expression must be doubled
		          if (r != tr) {
		            XPathException err = new XPathException("Closing curly brace in attribute value template \"" +
		              attval.substring(0, length) + "\" must be doubled");
		            err.setErrorCode("XTSE0370");
		            err.setIsStaticError(true);
		            throw err;
		          }
		          // The literal keeps one brace of the pair, and scanning skips both.
		          addLiteral(components, attval, x, r + 1);
		          x = r + 2;
		          continue;
		        }

		        // A doubled {{ is likewise kept as a single literal {.
		        if ((tl >= 0) && (tl == l)) {
		          addLiteral(components, attval, x, tl + 1);
		          x = tl + 2;
		          continue;
		        }
		        if (l >= 0) {
		          if (l > x) {
		            addLiteral(components, attval, x, l);
		          }

		          ExpressionParser parser = new ExpressionParser();
		          // Parsing starts just after the brace, and scanning resumes one past the start
		          // of the token where the parser stopped, the closing brace.
		          Expression iexp = env.simplify(parser.parse(attval, l + 1, 215, line, ns));
		          x = parser.getTokenizer().currentTokenStartOffset + 1;

		          // In backwards-compatible mode the value is atomized, cut to its first item and
		          // converted to string.
		          if (ns.isInBackwardsCompatibleMode()) {
		            // reduce the value to a single string
		            Expression value = iexp;
		            TypeHierarchy hierarchy = ns.getConfiguration().getTypeHierarchy();
		            if (!value.getItemType(hierarchy).isAtomicType()) {
		              value = new Atomizer(value, ns.getConfiguration());
		            }
		            if (Cardinality.allowsMany(value.getCardinality())) {
		              value = new FirstItemExpression(value);
		            }
		            if (!hierarchy.isSubType(value.getItemType(hierarchy), BuiltInAtomicType.STRING)) {
		              value = new AtomicSequenceConverter(value, BuiltInAtomicType.STRING);
		            }
		            components.add(value);
		            continue;
		          }
		          // Outside that mode the items of the value are joined with a single space as
		          // separator.
		          components.add(env.simplify(new SimpleContentConstructor(iexp, new StringLiteral(StringValue.SINGLE_SPACE))));
		          continue;
		        }
		        throw new IllegalStateException("Internal error parsing AVT");
		      }
		      addLiteral(components, attval, x, length);
		      break;
		    }
		    // An empty template yields the empty string, and a single part is returned without a
		    // concat call.
		    if (components.size() == 0)
		      return new StringLiteral(StringValue.EMPTY_STRING);
		    if (components.size() == 1) {
		      return env.simplify((Expression)components.get(0));
		    }
		    Expression[] args = new Expression[components.size()];
		    components.toArray(args);
		    FunctionCall fcn = SystemFunction.makeSystemFunction("concat", args);
		    // The location id ties errors raised in the concat to the template's line.
		    fcn.setLocationId(ns.getLocationMap().allocateLocationId(ns.getSystemId(), line));
		    return env.simplify(fcn);
	    } catch (Throwable thrown) {
	      // XPathException and any other failure leave unchecked.
	      throw sneakyThrow(thrown);
	    }
	 }

	 public static void addLiteral(List components, String attval, int start, int end)
	  {
		    // Empty ranges add nothing, so a template that starts with { gets no empty literal
		    // before it.
		    if (start < end) {
		      String s = attval.substring(start, end);

		      StringLiteral lit = new StringLiteral(s);

		      components.add(lit);
		    }
  }

	 // Rethrows a checked exception without declaring it.
	 @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		    // Erasure makes the cast unchecked, so the original exception is thrown as it is; the
		    // return type only lets callers write throw.
		    throw (T) thrown;
	 }

}
