/*
 * Represents one node of an in-memory XML tree: a named element holding any value object,
 * attribute and child lists created on first use, and a link to its parent. Trees are built
 * through appendChild, addAttribute and selectElement, which set the parent link of whatever they
 * attach. Queries either compile XPath expressions through the arc library (selectText and its
 * typed variants, which parse the text and turn failures into exceptions naming the path and
 * value) or walk a simpler slash path by hand (selectElement). Comparison and merging rest on
 * matchesHead, which compares names and attribute values. merge-control attributes steer
 * mergeWithControl until removeMergeControl strips them.
 */
package archive;

import arc.dtype.DataTypeFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * An XML element with a value, attributes and child elements.
 */

public final class XmlElement extends AbstractAttribute implements Filter
{
	/**
	 * Written only through setParent, which this class calls when it attaches or removes a child.
	 */
	public XmlElement parent;
	/**
	 * Part of qualifiedName after the first colon, or the whole name when there is none;
	 * setLocalName sets both fields together.
	 */
	public String localName;
	public String qualifiedName;
	/**
	 * Any object; it becomes text through DataTypeFactory.toText or an ElementDefinition's
	 * formatter, and setValue replaces it with a String.
	 */
	public Object value;
	/**
	 * Created on first use. childCount and hasChildren treat null and an empty list alike as no
	 * children, but mergeFrom, accepts and collectValues test only for null.
	 */
	public ArrayList children = null;
	/**
	 * Also created on first use; getAttribute looks names up here ignoring case.
	 */
	public ArrayList attributes = null;
	private boolean flag;

	//---------------------------------------------------------------------------

	public XmlElement( String name )
	{
		super();
		this.parent = null;
		setLocalName( name );
		this.value = null;
		this.flag = false;
	}

	//---------------------------------------------------------------------------

	public XmlElement( String name, Object value )
	{
		super();
		this.parent = null;
		setLocalName( name );
		// The value is stored as given, without conversion.
		this.value = value;
		this.flag = false;
	}

	//===========================================================================

	/**
	 * Creates a deep copy of this element, its attributes and its children.
	 * @return XmlElement
	 */
	public final XmlElement copy()
	{
		// Built from qualifiedName so a prefix survives, and from the value's text, so the copy
		// holds a String even when the original held another type.
		XmlElement copy = new XmlElement( this.qualifiedName, getValueAs( null ) );

		if ( this.attributes != null )
		{
			for ( Attribute attr : (ArrayList<Attribute>) this.attributes )
			{
				// Each attribute is rebuilt from its formatted text rather than shared, so edits
				// to the copy's attributes leave this element alone.
				copy.addAttribute( new Attribute( attr.qualifiedName, attr.formatValue( (SplitPart) null ) ) );
			}
		}

		if ( this.children != null )
		{
			for ( XmlElement child : (ArrayList<XmlElement>) this.children )
			{
				// The recursive copies go through appendChild, which points each copied child's
				// parent at the new copy; the copy itself has no parent.
				copy.appendChild( child.copy() );
			}
		}

		return copy;
	}

	//===========================================================================

	@Override
	public final XmlElement getParent()
	{
		// getParent returns the parent element. It is null for a root or a detached element.
		return this.parent;
	}

	//===========================================================================

	@Override
	public final String getLocalName()
	{
		return this.localName;
	}

	//===========================================================================

	public final String toPathString()
	{
		// Produces one path step with an and-joined attribute predicate. For example, element item
		// with id 5 and type a gives item[@id='5' and @type='a']. Values pass through Util.escape,
		// and each attribute is named by its local name.
		String tagStr = this.qualifiedName;
		if ( this.attributes != null && this.attributes.size() > 0 )
		{
			tagStr += "[";

			for ( int i = 0; i < this.attributes.size(); i++ )
			{
				if ( i > 0 )
				{
					tagStr += " and ";
				}

				Attribute attr = (Attribute) this.attributes.get( i );
				tagStr += "@" + attr.localName + "='" + Util.escape( attr.formatValue( (SplitPart) null ) ) + "'";
			}

			tagStr += ']';
		}

		return tagStr;
	}

	//===========================================================================

	@Override
	public final String getQualifiedName()
	{
		return this.qualifiedName;
	}

	//===========================================================================

	public final String describe()
	{
		// Same shape as toPathString but meant for reading: item with id 5 and type a gives
		// item[id=5, type=a], with no escaping and no quotes.
		String text = this.qualifiedName;

		if ( this.attributes != null && this.attributes.size() > 0 )
		{
			text += "[";
			for ( int i = 0; i < this.attributes.size(); i++ )
			{
				if ( i > 0 )
				{
					text += ", ";
				}

				Attribute attr = (Attribute) this.attributes.get( i );
				text += attr.localName + "=" + attr.formatValue( (SplitPart) null );
			}

			text += "]";
		}

		return text;
	}

	//===========================================================================

	@Override
	public final String getText()
	{
		return getValueAs( null );
	}

	//===========================================================================

	public final String getValueAs( ElementDefinition type )
	{
		// A null value gives null whatever the type, so selectTextOr falls back to its default for
		// an element without a value as well as for a missing one.
		if ( value == null )
		{
			return null;
		}
		else
		{
			if ( type == null )
			{
				return DataTypeFactory.toText( value );
			}

			try
			{
				// If the definition's formatter throws, the plain text form is used instead, so a
				// value that does not fit its definition still prints.
				return type.valueType.format2( value );
			}
			catch ( Throwable t )
			{
				return DataTypeFactory.toText( value );
			}
		}
	}

	//===========================================================================

	@Override
	public final String toString()
	{
		return toText( true );
	}

	//---------------------------------------------------------------------------

	public final String toText( boolean format )
	{
		return serialize( null, format, null );
	}

	//---------------------------------------------------------------------------

	private String serialize( ElementDefinition type, boolean format, Environment env )
	{
		// The writer comes from a shared pool and is released in the finally block on every path,
		// including errors. A failed write is printed and returns null instead of throwing.
		XmlSource q = WriterPool.acquire();
		try
		{
			q.writeElement( this, type, format, null );
			return q.toText();
		}
		catch ( Throwable t )
		{
			System.out.println( "XML convert to string error: " + t.getMessage() );
			t.printStackTrace();
			return null;
		}
		finally
		{
			WriterPool.release( q );
		}
	}

 //===========================================================================

	@Override
	public final void setValue( String value )
	{
		// Replaces any object value with the given String, so later typed formatting sees text.
		this.value = value;
	}

	//===========================================================================

	public final List selectNodes( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		XPath compiledPath = null;

		// The expression is compiled on every call; nothing is cached between calls.
		compiledPath = XPath.compile ( path );

		return compiledPath.select ( this );
	}

	//===========================================================================

	public final AbstractAttribute selectNode( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		AbstractAttribute returnValue = null;

		XPath compiledPath = null;
		compiledPath = XPath.compile ( path );

		// A compiled path with no steps selects nothing and gives null rather than this element.
		if ( compiledPath.steps == null )
		{
			return null;
		}

		returnValue = compiledPath.locate ( this, 0, false, null );

		return returnValue;
	}

	//===========================================================================

	public final String selectText( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		AbstractAttribute a = selectNode ( path );
		if ( a == null )
		{
			return null;
		}
		else
		{
			return a.getText();
		}
	}

	//===========================================================================

	public final String selectValue( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		return selectText( path );
	}

	//===========================================================================

	public final String selectTextOr( String path, String dv )
		throws ExSyntaxError, XPath.ExInvalid
	{
		String value = null;
		value = selectText( path );

		// The default applies both when nothing matches and when the matched node has null text.
		if ( value == null )
		{
			value = dv;
		}
		return value;
	}

	//===========================================================================

	// value, getAttributeValue and selectStringOr are the selectText/selectTextOr of callers that
	// declare no XPath exceptions: those leave undeclared, through rethrow.
	public final String value( String path )
	{
		try
		{
			return selectText( path );
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//---------------------------------------------------------------------------

	public final String getAttributeValue( String path )
	{
		// The argument is a path evaluated like any other, not a bare attribute name.
		return value( path );
	}

	//---------------------------------------------------------------------------

	public final String selectStringOr( String path, String dv )
	{
		String value = value( path );
		return value == null ? dv : value;
	}

	//===========================================================================

	public final boolean selectBoolean ( String path )
	{
		String value = null;

		try
		{
			value = selectText( path );

			try
			{
				// A missing node passes null to the parser. Any parser failure is replaced by an
				// Exception naming the path and the value, and the outer catch sends that on
				// undeclared through rethrow.
				return BooleanType.parseBoolean( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a boolean." );
			}
		}
		catch ( Throwable thrown )
		{
			// Compile errors from selectText also arrive here and leave unchanged.
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final Boolean selectBooleanObject ( String path, Boolean dv )
	{
		String value = null;

		try
		{
			value = selectText( path );
			// A missing path returns dv.
			if ( value == null )
			{
				return dv;
			}

			try
			{
				// Unlike selectBoolean, a missing node returns dv before any parsing; text that
				// fails to parse still throws.
				return BooleanType.parseBoolean( value, null );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a boolean." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final boolean selectBooleanOr ( String path, boolean dv )
	{
		String value = null;

		try
		{
			value = selectText( path );
			if ( value == null )
			{
				return (dv);
			}

			try
			{
				// dv is handed to the parser as well as being returned for a missing node.
				return BooleanType.parseBoolean( value, dv );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a boolean." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final int selectInt( String path )
	{
		String value = null;

		try
		{
			value = selectText( path );

			try
			{
				// A missing node gives the parser null; if the parser throws, the message reads
				// value=null.
				return IntParser.parseInteger( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not an integer." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final int selectIntOr ( String path, int dvi )
	{
		String value = null;

		try
		{
			value = selectText( path );
			if ( value == null )
			{
				return (dvi);
			}

			try
			{
				// Only a missing node uses dvi; text that is present but not an integer still
				// throws.
				return IntParser.parseInteger( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not an integer." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final long getLong()
	{
		try
		{
			try
			{
				// Parses this element's own value text rather than a path result; the failure
				// message names the element by its local name.
				return LongParser.parseLong( this.getValueAs( null ) );
			}
			catch ( Throwable t )
			{
				throw new Exception( "Element " + this.localName + " (value=" + this.getValueAs( null ) + ") is not a long integer." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final long selectLong( String path )
	{
		String value = null;

		try
		{
			value = selectText( path );

			try
			{
				return LongParser.parseLong( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a long integer." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final long selectLongOr ( String path, long dv )
	{
		String value = null;

		try
		{
			value = selectText( path );
			if ( value == null )
			{
				return (dv);
			}

			try
			{
				// Present but unparsable text throws rather than falling back to dv.
				return LongParser.parseLong( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a long integer." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final List selectLongs ( String path )
	{
		Collection values = null;

		try
		{
			// Values come from selectValues, so one matched element with children can contribute
			// several numbers from its leaves and attributes.
			values = selectValues( path );
			if ( values == null)
			{
				return ( null );
			}

			String value = null;
			List newList = new ArrayList( values.size() );

			Iterator iter = values.iterator();
			while( iter.hasNext() )
			{
				value = (String) iter.next();
				try
				{
					// The first value that does not parse aborts the whole call; no partial list
					// is returned.
					newList.add( Long.valueOf( LongParser.parseLong( value ) ) );
				}
				catch ( Throwable t )
				{
					throw new Exception( "XPath " + path + " (value=" + value + ") is not a long integer." );
				}
			}

			return ( newList );
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final double selectDoubleOr ( String path, double dvd )
	{
		String value = null;

		try
		{
			value = selectText( path );
			if ( value == null )
			{
				return dvd;
			}

			try
			{
				return DoubleParser.parseDouble( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a floating point number." );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final Date selectDate( String path )
	{
		String value = null;

		try
		{
			value = selectText( path );
			if ( value == null )
			{
				return null;
			}

			try
			{
				// The parser's own message is appended after the path and the value.
				return DateType.parseDate( value );
			}
			catch ( Throwable t )
			{
				throw new Exception( "XPath " + path + " (value=" + value + ") is not a recognized date: " + t.getMessage() );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final int countNodes( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		List nodeList = null;

		// Counts whatever selectElements returns; a null result counts as 0.
		nodeList = selectElements( path );

		if ( nodeList == null )
		{
			return 0;
		}

		return nodeList.size();
	}

	//===========================================================================

	public final Collection selectValues ( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		int curIndex = 0;
		int mergeMode = 0;
		String value = null;
		XmlElement element = null;
		AbstractAttribute mNode = null;

		XPath compiledPath = null;
		compiledPath = XPath.compile ( path );

		if ( compiledPath.steps == null )
		{
			return null;
		}

		List results = null;
		results = compiledPath.selectFrom ( this, 0 );

		if ( results == null )
		{
			return null;
		}

		// The collector is an ArrayList here, so values keep selection order and duplicates
		// survive.
		Collection duplicateCollector = null;
		if ( mergeMode != 0 )
		{
			duplicateCollector = new TreeSet();
		}
		else
		{
			duplicateCollector = new ArrayList( results.size() );
		}

		Collection subCollection = null;
		for ( curIndex = 0; curIndex < results.size(); curIndex++ )
		{
			mNode = (AbstractAttribute) results.get( curIndex );
			value = mNode.getText();

			// A node with text contributes just that text, even when it has children; only
			// elements without text but with children are expanded.
			if ( value == null )
			{

				if ( mNode instanceof XmlElement )
				{
					element = (XmlElement) mNode;
					if ( element.hasChildren() )
					{
						// the collected values may contain duplicates
						subCollection = element.collectValues( null );
						// collectValues returns null when the subtree holds no non-null values, as
						// for <a><b/></a>. For <a><b>1</b><c x='2'/></a> it yields 1 then 2: leaf
						// values and attribute values in document order, as raw value objects
						// rather than text.
						if ( subCollection != null )
						{
							duplicateCollector.addAll( subCollection );
						}
					}
				}
			}
			else
			{
				duplicateCollector.add( value );
			}
		}

		return duplicateCollector;
	}

	//===========================================================================

	public XmlElement selectElement ( String s, boolean createIfMissing )
		throws XmlDoc.ExInvalidPathSyntax
	{
		XmlElement mCurElement = null;
		TagState qTagState = null;
		int iSlashIndex = -1;
		String sTag = null;
		String sChildPath = null;

		// This is a simple slash-separated walk handled here, not XPath: each call consumes the
		// first step and recurses on the rest.
		s = XPath.normalize ( s );
		if ( s == null ) return null;
		// Splits at the first slash, so a/b/c gives step a and rest b/c.
		iSlashIndex = s.indexOf ( '/' );
		if ( iSlashIndex == -1 )
		{
			sTag = s;
			sChildPath = null;
		}
		else
		{
			sTag = s.substring ( 0, iSlashIndex );
			sChildPath = s.substring ( iSlashIndex + 1 );
		}

		mCurElement = null;

		// parse the tag and its optional [predicate]
		qTagState = new TagState ( (byte) 0 );
		qTagState.name = sTag;

		// Predicate forms: [n] with digits picks the n-th name match counting from 0, [@attr='v']
		// tests an attribute, [child='v'] tests a child's value and [.='v'] tests the element's
		// own value. For item[@id='5'], the name becomes item with prefix id and suffix 5.
		int iBracketIndex = qTagState.name.indexOf ( "[" );
		if ( iBracketIndex != -1 )
		{
			qTagState.hasPredicate = true;
			if ( !qTagState.name.endsWith ( "]" ) )
			{
				throw new XmlDoc.ExInvalidPathSyntax ( sTag, "missing closing ]" );
			}

			String sPredicate = qTagState.name.substring ( iBracketIndex + 1, qTagState.name.length() - 1 );
			qTagState.name = qTagState.name.substring ( 0, iBracketIndex );

			if ( !sPredicate.startsWith ( "@" ) )
			{
				boolean isIndex = true;
				for ( int i = 0; i < sPredicate.length(); i++ )
				{
					if ( !Character.isDigit ( sPredicate.charAt ( i ) ) )
					{
						isIndex = false;
						break;
					}
				}

				if ( isIndex )
				{
					qTagState.index = Integer.parseInt ( sPredicate );
				}
				else
				{
					// child element predicate: childName='value'
					parsePredicate ( qTagState, sPredicate );
					// parsePredicate leaves the left side in prefix; it is moved to childName so
					// that the attribute test below is skipped.
					qTagState.childName = qTagState.prefix;
					qTagState.prefix = null;
				}
			}
			else
			{
				// attribute predicate: @name='value'
				parsePredicate ( qTagState, sPredicate.substring ( 1 ) );
			}
		}

		// A prefixed step such as xs:item is compared with children's qualified names, an
		// unprefixed one with their local names, both ignoring case.
		if ( qTagState.name.indexOf ( ':' ) != -1 )
		{
			qTagState.qualified = true;
		}

		// A bare . step selects this element itself.
		if ( sTag.equals ( "." ) )
		{
			mCurElement = this;
		}
		else
		{
			if ( this.children != null )
			{
				List matches = null;
				List found;

				if ( qTagState.name == null && qTagState.index != -1 )
				{
					if ( qTagState.index >= this.children.size() )
					{
						found = null;
					}
					else
					{
						matches = new ArrayList( 1 );
						matches.add( this.children.get( qTagState.index ) );
						found = matches;
					}
				}
				else
				{
					int position = 0;
					for ( int i = 0; i < this.children.size(); i++ )
					{
						XmlElement child = (XmlElement) this.children.get( i );

						boolean nameMatches;
						if ( qTagState.qualified )
						{
							nameMatches = child.qualifiedName.equalsIgnoreCase( qTagState.name );
						}
						else
						{
							nameMatches = child.localName.equalsIgnoreCase( qTagState.name );
						}

						if ( nameMatches )
						{
							boolean matched = false;

							// Attribute test: with a value given, the formatted attribute value
							// must equal it exactly, case included; without a value, presence is
							// enough.
							if ( qTagState.prefix != null )
							{
								Attribute attr = child.getAttribute( qTagState.prefix );
								if ( attr != null )
								{
									if ( qTagState.suffix != null )
									{
										if ( attr.formatValue( (SplitPart) null ).equals( qTagState.suffix ) )
										{
											matched = true;
										}
									}
									else
									{
										matched = true;
									}
								}
							}
							else if ( qTagState.childName != null )
							{
								// Child test: the element matches if any grandchild has that local
								// name, compared ignoring case, and a value text equal to the
								// suffix exactly.
								if ( !qTagState.childName.equals( "." ) )
								{
									List grandChildren = child.children;
									if ( grandChildren != null )
									{
										for ( int j = 0; j < grandChildren.size(); j++ )
										{
											XmlElement grandChild = (XmlElement) grandChildren.get( j );
											if ( grandChild.localName.equalsIgnoreCase( qTagState.childName ) )
											{
												if ( qTagState.suffix == null )
												{
													matched = true;
												}
												else if ( grandChild.getValueAs( null ) != null && grandChild.getValueAs( null ).equals( qTagState.suffix ) )
												{
													matched = true;
												}
											}
										}
									}
								}
								else if ( qTagState.suffix != null )
								{
									// With . on the left, the child's own value text must equal
									// the suffix.
									if ( child.getValueAs( null ) != null && child.getValueAs( null ).equals( qTagState.suffix ) )
									{
										matched = true;
									}
								}
								else
								{
									matched = true;
								}
							}
							else if ( qTagState.index == -1 || qTagState.index == position++ )
							{
								// Index test: position counts only children whose name matched, so
								// for children a, b, a the step a[1] picks the second a.
								matched = true;
							}

							if ( matched )
							{
								if ( matches == null )
								{
									matches = new ArrayList( 1 );
								}
								matches.add( child );
								// The list has just been added to, so this always breaks, and the
								// first matching child in list order is the result.
								if ( matches.size() > 0 )
								{
									break;
								}
							}
						}
					}
					found = matches;
				}

				mCurElement = found == null ? null : (XmlElement) found.get( 0 );
			}

			// A missing step is created only when it has no predicate, since a new empty element
			// could not satisfy one. It is appended last, with its parent set.
			if ( mCurElement == null && createIfMissing && !qTagState.hasPredicate )
			{
				if ( this.children == null )
				{
					this.children = new ArrayList( 1 );
				}
				// The name may carry a prefix, which setLocalName splits.
				mCurElement = new XmlElement( qTagState.name );
				mCurElement.setParent( this );
				this.children.add( mCurElement );
			}
		}

		if ( mCurElement != null && sChildPath != null )
		{
			// The rest of the path continues from the found or created element with the same
			// creation flag, so x/y with creation on an empty element builds x and then y under
			// it. A step that finds nothing and is not created ends the walk with null.
			mCurElement = mCurElement.selectElement( sChildPath, createIfMissing );
		}

		return mCurElement;
	}

	//---------------------------------------------------------------------------

	// selectElement for callers that declare no XmlDoc.ExInvalidPathSyntax.
	public final XmlElement element( String path, boolean createIfMissing )
	{
		try
		{
			return selectElement( path, createIfMissing );
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}

	//===========================================================================

	public final boolean hasChildren()
	{
		if ( childCount() == 0 )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	//===========================================================================

	private int childCount()
	{
		if ( this.children == null )
		{
			return 0;
		}
		else
		{
			return this.children.size();
		}
	}

	//===========================================================================

	public final XmlElement getChild( int index )
	{
		if ( this.children == null )
		{
			// A null list throws with index 0 whatever index was asked for; otherwise the list's
			// own bounds check applies.
			throw new ArrayIndexOutOfBoundsException( 0 );
		}

		return (XmlElement) this.children.get( index );
	}

	//===========================================================================

	public final List selectElements( String path )
		throws ExSyntaxError, XPath.ExInvalid
	{
		XPath compiledPath = null;

		compiledPath = XPath.compile ( path );

		return ( compiledPath.select( this ) );
	}

	//===========================================================================

	public final Attribute getAttribute( String name )
	{
		if ( this.attributes == null )
		{
			return null;
		}

		// A name with a colon is matched against qualified names, otherwise against local names,
		// ignoring case either way; the first match in list order wins.
		boolean gotC = name.indexOf(':') != -1;
		Attribute a = null;
		Iterator iter = this.attributes.iterator();
		while( iter.hasNext() )
		{
			a = (Attribute) iter.next();
			if ( gotC )
			{
				if ( (a.qualifiedName).equalsIgnoreCase(name) )
				{
					return a;
				}
			}
			else
			{
				if ( (a.localName).equalsIgnoreCase(name) )
				{
					return a;
				}
			}
		}

		return null;
	}

	//===========================================================================

	private int attributeCount()
	{
		if ( this.attributes == null )
		{
			return 0;
		}
		else
		{
			return this.attributes.size();
		}
	}

	//===========================================================================

	public final void appendChild( XmlElement child )
	{
		if ( child == null )
		{
			return;
		}

		// The list is created on first use; a null child has already been ignored above.
		if ( this.children == null )
		{
			this.children = new ArrayList( 4 );
		}

		this.children.add( child );

		// Go ahead and take care of the parent while we are here.
		child.setParent( this );
	}

	//===========================================================================

	public final void appendChildren( Collection children )
	{
		if ( children == null )
		{
			return;
		}

		if ( this.children == null )
		{
			// Each element is re-parented to this one, while the given collection keeps its own
			// references.
			this.children = new ArrayList( children.size() );
		}

		XmlElement child = null;
		Iterator iter = children.iterator();
		while( iter.hasNext() )
		{
			child = (XmlElement) iter.next();
			child.setParent( this );
			this.children.add( child );
		}
	}

	//===========================================================================

	public final void appendChildrenOf( XmlElement parent )
	{
		if ( parent == null )
		{
			return;
		}

		// The other element's children are appended by reference, not copied. Their parent becomes
		// this element while they also stay in the other element's list.
		Collection elements =  parent.children ;
		if ( elements == null )
		{
			return;
		}

		XmlElement e = null;
		Iterator iter = elements.iterator();
		while( iter.hasNext() )
		{
			e = (XmlElement) iter.next() ;
			appendChild( e );
		}
	}

	//===========================================================================

	public final void addAttribute( Attribute attrib )
	{
		if ( this.attributes == null )
		{
			this.attributes = new ArrayList( 2 );
		}
		else if ( this.getAttribute( attrib.qualifiedName ) != null )
		{
			// The duplicate check looks up the new attribute's qualified name by getAttribute's
			// rules, so names differing only in case count as duplicates. The first attribute
			// skips the check because the list has just been created.
			throw new IllegalArgumentException( "Attribute " + attrib.localName + " has already been added to the element " + this.localName );
		}

		this.attributes.add( attrib );
		// The owning element is stored in the attribute's parent field. removeAttribute clears it
		// again.
		attrib.parent = this;
	}

	//===========================================================================

	public final void removeAttribute( Attribute attrib )
	{
		if ( this.attributes == null )
		{
			return;
		}

		Iterator iter = this.attributes.iterator();
		while( iter.hasNext() )
		{
			Attribute a = (Attribute) iter.next();
			// Relies on Attribute.equals, removes only the first equal entry and clears its parent
			// link.
			if ( attrib.equals( a ) )
			{
				iter.remove();
				a.parent = null;
				return;
			}
		}
	}

	//===========================================================================

	public final boolean removeChild( XmlElement child )
	{
		if ( this.children == null )
		{
			return false;
		}

		XmlElement e = null;
		Iterator iter = this.children.iterator();
		while( iter.hasNext() )
		{
			e = (XmlElement) iter.next();
			// Matching is by head, meaning name and attribute values, not by identity, so an
			// equal-looking child other than the argument may be removed; the removed one loses
			// its parent link.
			if ( child.matchesHead( e ) )
			{
				iter.remove();
				e.setParent( null );
				return true;
			}
		}

		return false;
	}

	//===========================================================================

	@Override
	public final boolean equals( Object o )
	{
		XmlElement element = (XmlElement) o;
		if ( matchesHead( element ) == false )
		{
			return false;
		}

		// Values are compared as text through getValueAs, not as objects.
		if ( Util.isEqual( getValueAs( null ), element.getValueAs( null ) ) == false )
		{
			return false;
		}

		// Equality needs equal heads and values plus children in the same order with equal names,
		// attributes, values and subtrees.
		return matchesTree( element, false, true );
	}

	//---------------------------------------------------------------------------

	private boolean matchesHead( XmlElement element )
	{
		Attribute attribute = null;
		Attribute attributeForThisElement = null;

		// name check
		if ( !this.qualifiedName.equalsIgnoreCase( element.qualifiedName) )
		{
			// Names are compared on their qualified form, ignoring case.
			return false;
		}

		// attribute count check
		if ( attributeCount() != element.attributeCount() )
		{
			return false;
		}

		// attribute presense and value check
		if ( element.attributes == null )
		{
			return true;
		}

		// The counts above include merge-control attributes, but this loop ignores a merge-control
		// on the argument. So two elements that each carry one, with different values, still
		// match.
		Iterator iter = element.attributes.iterator();
		while( iter.hasNext() )
		{
			attribute = (Attribute) iter.next();

			if ( ( attribute.localName ).equalsIgnoreCase( "merge-control" ) )
			{
				continue;
			}

			// Lookup uses the local name, so a prefix on the argument's attribute is ignored here.
			attributeForThisElement = getAttribute ( attribute.localName );

			if ( attributeForThisElement == null )
			{
				return false;
			}

			// Attribute values are compared as formatted text.
			if ( Util.isEqual( attribute.formatValue( (SplitPart) null ), attributeForThisElement.formatValue ( (SplitPart) null ) ) == false )
			{
				return false;
			}
		}

		return true;
	}

	//---------------------------------------------------------------------------

	private boolean matchesTree( XmlElement element, boolean isISM, boolean ignoreCase )
	{
		int thisChildrenCount = childCount();
		int thatChildrenCount = element.childCount();

		// no subtree on this side
		if ( thisChildrenCount == 0 )
		{
			// isISM lets a childless side match any subtree; equals passes false, so there both
			// sides must be childless.
			if ( isISM )
			{
				return true;
			}

			if ( thatChildrenCount == 0 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if ( thatChildrenCount == 0 )
			{
				return false;
			}
		}

		//-- we got the children

		if ( thisChildrenCount != thatChildrenCount )
		{
			return false;
		}

		XmlElement thisChild = null;
		XmlElement elementChild = null;

		List thisChildren = this.children;
		List elementChildren = element.children;

		if ( thisChildren == null || elementChildren == null )
		{
			return true;
		}

		for ( int i = 0; i < thisChildren.size(); i++ )
		{
			thisChild = (XmlElement) thisChildren.get( i );
			elementChild = (XmlElement) elementChildren.get( i );

			// name check
			if ( thisChild.getQualifiedName().equalsIgnoreCase( elementChild.qualifiedName) == false )
			{
				// Children are compared pairwise by position, so the same children in another
				// order do not match.
				return false;
			}

			List thisAttrs = thisChild.attributes;
			List elementAttrs = elementChild.attributes;

			// attribute count check
			if ( thisChild.attributes == null || elementChild.attributes == null )
			{
				if ( thisChild.attributes != null || elementChild.attributes != null )
				{
					return false;
				}
			}
			else
			{
				if ( thisAttrs.size() != elementAttrs.size() )
				{
					return false;
				}
				else
				{
					for ( int j = 0; j < thisAttrs.size(); j++ )
					{
						// Attributes at this level are compared in list order with
						// Attribute.equals, unlike matchesHead, which looks them up by name.
						if ( thisAttrs.get( j ).equals( elementAttrs.get( j ) ) == false )
						{
							return false;
						}
					}
				}
			}

			// value check
			if ( Util.isEqual( thisChild.getValueAs( null ), elementChild.getValueAs( null ) ) == false )
			{
				return false;
			}

			// subsequent children check
			if ( thisChild.matchesTree( elementChild, isISM, true ) == false )
			{
				return false;
			}
		}

		return true;
	}

	//===========================================================================

	public final void mergeFrom ( XmlElement node )
	{
		if ( node == null )
		{
			return;
		}

		// The incoming value text always replaces this one, including null when node has no value.
		this.setValue( node.getValueAs( null ) );

		// if we have no more subtree nodes, then we are done.
		if ( node.children == null )
		{
			return;
		}

		// if the tree is empty, we can just add them all
		if ( this.children == null )
		{
			Iterator iter = node.children.iterator();
			while( iter.hasNext() )
			{
				// node's children are appended as they are, not copied, so they remain in node's
				// list while their parent now points here.
				appendChild( (XmlElement) iter.next() );
			}
			return;
		}

		boolean matched;
		XmlElement child;
		XmlElement thatChild;
		// A snapshot of the existing children. Each can absorb at most one incoming child, since a
		// match is blanked out, and children appended during this loop are never matched. With
		// existing a, a and incoming a, a, a, the first two merge and the third is appended.
		Vector copy = new Vector( this.children );

		// merge the subtree
		Iterator iter = node.children.iterator();
		while( iter.hasNext() )
		{
			thatChild = (XmlElement) iter.next();

			// attempt to find a match
			matched = false;
			for ( int i = 0; i < copy.size(); i++ )
			{
				child = (XmlElement) copy.get( i );
				if ( child == null )
				{
					continue;
				}

				// Heads must match, by name and attribute values, ignoring a merge-control on the
				// incoming side; a match then merges recursively.
				if ( child.matchesHead( thatChild ) )
				{
					child.mergeFrom( thatChild );

					matched = true;
					copy.set( i, null );
					break;
				}
			}

			// no match: add it
			if ( matched == false )
			{
				appendChild( thatChild );
			}
		}
	}

	//===========================================================================

	public final void mergeWithControl( XmlElement node )
	{
		if ( node == null )
		{
			return;
		}

		this.setValue( node.getValueAs( null ) );

		// if we have no more subtree nodes, then we are done.
		if ( node.children == null )
		{
			return;
		}

		// if the tree is empty, we can just add them all
		if ( this.children == null )
		{
			Iterator iter = node.children.iterator();
			while( iter.hasNext() )
			{
				appendChild( (XmlElement) iter.next() );
			}
			return;
		}

		boolean matched = false;
		XmlElement child = null;
		XmlElement thatChild = null;
		Vector copy = new Vector( this.children );

		// merge the subtree
		Iterator iter = node.children.iterator();
		while( iter.hasNext() )
		{
			thatChild = (XmlElement) iter.next();

			// these are 'add only', do not attempt to find a match
			if ( thatChild.getMergeMode() != 1 )
			{
				appendChild( thatChild );
				continue;
			}

			// attempt to find a match
			matched = false;
			for ( int i = 0; i < copy.size(); i++ )
			{
				child = (XmlElement) copy.get( i );
				if ( child == null )
				{
					continue;
				}

				if ( child.matchesHead( thatChild ) )
				{
					// The recursion keeps the controlled merge at deeper levels; merge-control
					// attributes stay in place until removeMergeControl.
					child.mergeWithControl( thatChild );

					matched = true;
					copy.set( i, null );
					break;
				}
			}

			// no match: add it
			if ( matched == false )
			{
				appendChild( thatChild );
			}
		}
	}

	//===========================================================================

	/**
	 * Returns the merge mode from the "merge-control" attribute:
	 * 1 merges with a matching element, 2 always adds.
	 * @return int
	 */
	public final int getMergeMode()
	{
		// Any other value, or no attribute at all, gives 1; the text add is compared ignoring
		// case.
		int mergeMode = 1;
		Attribute mergeAttr = getAttribute( "merge-control" );

		if ( mergeAttr != null )
		{
			if (mergeAttr.formatValue( (SplitPart) null ).equalsIgnoreCase("add"))
			{
				mergeMode = 2;
			}
			else if (mergeAttr.formatValue( (SplitPart) null ).equalsIgnoreCase("replace"))
			{
				mergeMode = 1;
			}
			else
			{
				mergeMode = 1;
			}
		}
		else
		{
			mergeMode = 1;
		}

		return mergeMode;
	}

	//===========================================================================

	public final void removeMergeControl()
	{
		Attribute mergeAttr = getAttribute( "merge-control" );

		if ( mergeAttr != null )
		{
			// Then descends into every child, so the whole subtree is cleared.
			this.removeAttribute( mergeAttr );
		}

		if ( this.children != null )
		{
			Iterator iter = this.children.iterator();
			while( iter.hasNext() )
			{
				((XmlElement)iter.next()).removeMergeControl();
			}
		}
	}

	//--------------------------------------------------

	public final void setLocalName ( String value )
	{
		int colonIndex = -1;
		String localPart = null;

		if ( value == null )
		{
			this.localName = null;
			this.qualifiedName = null;
			return;
		}

		// Splits at the first colon: xs:item gives local item and qualified xs:item, and a:b:c
		// gives local b:c.
		colonIndex = value.indexOf ( ':' );
		if ( colonIndex == -1 )
		{
			this.localName = value;
			this.qualifiedName = value;
		}
		else
		{
			localPart = value.substring ( ( colonIndex + 1 ) );
			this.localName = localPart;
			this.qualifiedName = value;
		}
	}

	//---------------------------------------------------------------------------

	/**
	 * Parses a predicate of the form name='value' into the tag state.
	 * @param ts TagState
	 * @param predicate String
	 * @throws XmlDoc.ExInvalidPathSyntax if the predicate is malformed
	 */
	private static void parsePredicate( TagState ts, String predicate ) throws XmlDoc.ExInvalidPathSyntax
	{
		// Splits at the first =, so id='a=b' yields prefix id and value a=b. Nothing is trimmed,
		// so in id = '5' the value does not start with a quote and is rejected.
		int equalsign = predicate.indexOf('=');
		if ( equalsign == -1 )
		{
			throw new XmlDoc.ExInvalidPathSyntax( predicate, "missing equality (=). Expected name='value'" );
		}
		ts.prefix = predicate.substring( 0, equalsign );
		ts.suffix = predicate.substring( equalsign +1 );
		if ( ts.suffix.startsWith( "'" ) && ts.suffix.endsWith( "'" ) )
		{
			if ( ts.suffix.length() > 2 )
			{
				// The outer quotes are stripped, so '5' becomes 5.
				ts.suffix = ts.suffix.substring( 1, ts.suffix.length()-1);
			}
		}
		else
		{
			// the value must be quoted
			throw new XmlDoc.ExInvalidPathSyntax( predicate, "value is not quoted. Expected name='value'");
		}
	}

	//---------------------------------------------------------------------------

	private void setParent( XmlElement element )
	{
		// Private, so parent links change only through this class's attach and remove methods.
		this.parent = element;
	}

	//===========================================================================

	/**
	 * Tests whether the value matches the value of this leaf element,
	 * one of its attributes or any descendant.
	 * @param value Object
	 * @return boolean
	 */
	@Override
	public final boolean accepts( Object value )
	{
		// Only a leaf's own value is tested. When that fails or the element has children,
		// attribute values are tested, then every child recursively, stopping at the first match.
		if ( this.children == null && Util.matches( value, this.value ) )
		{
			return true;
		}
		else
		{
			if ( this.attributes != null )
			{
				for ( Attribute a : (ArrayList<Attribute>) this.attributes )
				{
					if ( Util.matches( value, a.value ) )
					{
						return true;
					}
				}
			}
		}

		if ( this.children != null )
		{
			for ( XmlElement child : (ArrayList<XmlElement>) this.children )
			{
				if ( child.accepts( value ) )
				{
					return true;
				}
			}
		}

		return false;
	}

	//===========================================================================

	/**
	 * Adds the object to the collection if it is not null, creating the
	 * collection when needed.
	 * @param target Collection
	 * @param thing Object
	 * @return Collection
	 */
	private static Collection addIfNotNull( Collection target, Object thing )
	{
		if ( thing == null )
		{
			return target;
		}
		if ( target == null )
		{
			// Created only when a value exists, so a search that finds nothing leaves target null.
			target = new ArrayList();
		}
		target.add( thing );

		return target;
	}

	//===========================================================================
	/**
	 * This method collects all non-null values from this element's
	 * attributes and subtree.
	 * @return Collection
	 * @param target Collection May be null.
	 */
	private Collection collectValues( Collection target )
	{
		// only leaf elements contribute their own value
		if ( this.children == null )
		{
			target = addIfNotNull( target, this.value );
		}

		if ( this.attributes != null )
		{
			for ( Attribute a : (ArrayList<Attribute>) this.attributes )
			{
				// Attribute values are added for every element, leaf or not, as raw objects.
				target = addIfNotNull( target, a.value );
			}
		}

		if ( this.children != null )
		{
			for ( XmlElement e : (ArrayList<XmlElement>) this.children )
			{
				// The same collection is threaded through the recursion, so values come in
				// pre-order: an element's own value, then its attributes, then its children.
				target = e.collectValues( target );
			}
		}

		return target;
	}

	//===========================================================================

	// Throws any throwable without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The unchecked cast is erased, so any throwable, checked or not, leaves unchanged.
		// Callers write throw rethrow(t) so the compiler sees the statement end.
		throw (T) thrown;
	}

}
