package arc.shell;

import archive.Attribute;
import archive.ParsedCommand;
import archive.QuotedValue;
import archive.XmlElement;
import arc.utils.Parser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shell is a class that provides a text based shell expressed
 * in an XML based standard.
 *
 *
 */
public class ShellSyntax
{
	/**
	 * Parse the array of string tokens as though they comprised space separated tokens as found on a command line (delimited by spaces or quotes).
	 *
	 */
	public static List parseArgs( String[] args )
	{
		// Returns null when args is null or empty.
		return( parseArgsSubstituted( args, 0, null ) );
	}


	/**
	 * Parse the array of string tokens as though they comprised space separated tokens as found on a command line (delimited by spaces or quotes) starting at the nth token.
	 * The offset value must be 0 for the first item in the array.
	 *
	 */
	public static List parseArgsFrom( String[] args, int offset )
	{
		return( parseArgsSubstituted( args, offset, null ) );
	}


	/**
	 * Parse the array of string tokens as though they comprised space separated tokens as found on a command line (delimited by spaces or quotes) starting at the nth token.
	 * The offset value must be 0 for the first item in the array.
	 *
	 */
	public static List parseArgsSubstituted( String[] args, int offset, Map variables )
	{
		// A null args or an offset at or past its end gives null, not an empty list.
		final List							elements;

		// insert args into the array in order to produce a command line string delimted by spaces and quotes.
		if ( (null != args) && (args.length > offset) )
		{
			final StringBuilder		args_str = new StringBuilder( 512 );

			// build string that resembles the original command line
			for ( int arg=offset; arg<args.length; arg++ )
			{
				// Null entries are skipped.
				if ( null != args[ arg ] )
				{
					boolean		quoted = false;

					if ( arg > offset )
					{
						// not the first value, use space delimiters
						args_str.append( ' ' );
					}

					// put items containing spaces in quotes
					if ( (args.length > 1) &&
						 (args[ arg ].indexOf( ' ' ) != -1) &&
						 (args[ arg ].startsWith( "\"" ) == false) )
					{
						// An argument containing a space is wrapped in quotes so the parser reads
						// it back as one token. For example {":a", "x y"} gives :a "x y". This is
						// skipped when the argument already starts with a quote or the array has
						// only one entry.
						args_str.append( '\"' );
						quoted = true;
					}

					args_str.append( args[ arg ] );

					if ( quoted )
					{
						args_str.append( '\"' );
					}
				}
			}


			final String		args_str_string = args_str.toString();

			elements = parseElements( args_str_string, new Parser( new StringReader( args_str_string ) ), false, variables );
		}
		else
		{
			elements = null;
		}


		return( elements );
	}


	/**
	 * Recursively parse command element tokens until exhausted or until the end of the element list '>' is found.
	 * Elements are written as ':name -qualifier value content < nested elements >'.
	 *
	 * @see Parser#readUntil(char[])
	 * @see ParsedCommand
	 *
	 */
	private static List parseElements( String argsString, Parser p, boolean slave, Map variables )
	{
		try
		{
			final List			elements = new ArrayList();
			QuotedValue			qs;
			List				subElements;
			String				name;
			String				nextname;
			String				value;
			String[]			args;
			List				qualifiers;
			String				qualifierName;
			String				qualifierValue;
			boolean				finished = false;

			// each element is divided by any number of spaces or line feeds
			final char[]		delimiters = { ' ', '\n' };

			// begin tokenising ...
			nextname = null;
			name = null;
			value = null;
			args = null;
			qs = null;
			qualifiers = null;
			subElements = null;

			qualifierName = null;
			qualifierValue = null;

			// Start of the current token. Syntax errors show the source text up to this point.
			int pos = 0;

			while ( !finished )
			{
				// start at beginning of element name
				if ( nextname == null )
				{
					// start at current position (beginning of element)
					pos = p.position;

					// End of input ends parsing and returns the elements collected so far.
					if ( null == (nextname = p.readUntil( delimiters )) )
					{
						return( elements );
					}
				}

				// A '>' in place of a name is only valid inside a nested list, where it closes
				// that level.
				if ( nextname.equals( ">" ) )
				{
					// found '>' terminal
					if ( slave == false )
					{
						throw( new ShellSyntax.ExSyntax( argsString, pos, "unexpected end of element '>'" ) );
					}

					finished = true;
					break;
				}

				name = nextname;

				// name must start with ':'
				if ( name.charAt( 0 ) != ':' )
				{
					throw( new ShellSyntax.ExSyntax( argsString, pos, "expected element name in the form ':name'. Found '" + name + "'" ) );
				}

				// Trim marker from prefix.
				name = name.substring( 1 );

				// continue reading element qualifiers and content.
				// quit when the next element is found ':...', a quoted string is found '"...."', or the end of the element is found '>'
				while ( !finished )
				{
					try
					{
						pos = p.position;
						// extract token and whether it was within quotes.
						qs = p.nextToken();
					}
					catch ( final Parser.ExMissingLeadingQuote ex )
					{
						throw( new ShellSyntax.ExSyntax( argsString, pos, ex.getMessage() ) );
					}
					catch ( final Parser.ExMissingClosingQuote ex )
					{
						throw( new ShellSyntax.ExSyntax( argsString, pos, ex.getMessage() ) );
					}

					if ( qs == null )
					{
						// end of stream.
						if ( slave == true )
						{
							throw( new ShellSyntax.ExSyntax( argsString, pos, "missing closing '>'" ) );
						}

						finished = true;
						break;
					}
					nextname = qs.text;

					// if within quotes then this is the content of the element.
					if ( qs.quoted )
					{
						// A quoted token becomes the content, replacing anything gathered so far,
						// and ends this element. For example :a x "y z" gives content "y z".
						value = nextname;
						nextname = null;

						break;
					}

					// A token starting with ':' ends this element and stays in nextname as the
					// next element's name. '<' parses a nested list into subElements. '>' closes a
					// nested level.
					boolean		append = false;

					if ( nextname.charAt( 0 ) == '-' )
					{
						// A dash followed by a digit is content, so ":n -5" has content "-5".
						if ( (nextname != null) && (nextname.length() >= 2) && (nextname.charAt( 0 ) == '-') && Character.isDigit( nextname.charAt( 1 ) ) )
						{
							// -digit prefixed numerics are content
							append = true;
						}
						else
						{
							// collect qualifiers in the form -qualifier value -qualifier value ...
							// a qualifier is indicated by '-qualifier'.
							qualifierName = nextname.substring( 1 );

							if ( qualifiers == null )
							{
								qualifiers = new ArrayList();
							}
							// Names and values alternate in this list, so args holds names at even
							// indexes and values at odd ones. Substitution and addElements rely on
							// this.
							qualifiers.add( qualifierName );

							pos = p.position;
							// next token is the qualifier value.
							// qualifiers must include their values.
							try
							{
								// extract token and whether it was within quotes.
								qs = p.nextToken();
							}
							catch ( final Parser.ExMissingLeadingQuote ex )
							{
								throw( new ShellSyntax.ExSyntax( argsString, pos, "missing leading quote" ) );
							}
							catch ( final Parser.ExMissingClosingQuote ex )
							{
								throw( new ShellSyntax.ExSyntax( argsString, pos, "missing closing quote" ) );
							}

							if ( qs == null )
							{
								throw( new ShellSyntax.ExSyntax( argsString, pos, "missing value for qualifier" ) );
							}
							nextname = qs.text;

							// A qualifier value must be quoted or start with neither ':' nor '-',
							// so "-q -5" is an error.
							if ( qs.quoted || ((nextname.charAt( 0 ) != ':') && (nextname.charAt( 0 ) != '-')) )
							{
								qualifierValue = nextname;
								qualifiers.add( qualifierValue );
							}
							else
							{
								throw( new ShellSyntax.ExSyntax( argsString, pos, "missing value for qualifier" ) );
							}
						}
					}
					else if ( nextname.equals( "\\\\<" ) )
					{
						// escaped '<'
						nextname = "<";
						append = true;
					}
					else if ( nextname.equals( "\\\\>" ) )
					{
						// escaped '>'
						nextname = ">";
						append = true;
					}
					else if ( nextname.equals( ":" ) )
					{
						// a lone ':' is content
						nextname = ":";
						append = true;
					}
					else if ( nextname.charAt( 0 ) == ':' )
					{
						// start of next element, prefixed by a ':'
						break;
					}
					else if ( nextname.equals( "<" ) )
					{
						// collect sub elements.
						subElements = parseElements( argsString, p, true, variables );
					}
					else if ( nextname.equals( ">" ) )
					{
						// end of element
						if ( slave == false )
						{
							throw( new ShellSyntax.ExSyntax( argsString, pos, "unexpected end of element '>'" ) );
						}
						finished = true;
						break;
					}
					else
					{
						append = true;
					}

					if ( append )
					{
						// assign nextname to the content if there is none yet.
						if ( value == null )
						{
							// Later tokens are joined with a single space, so ":a x   y" gives "x
							// y".
							value = nextname;
							continue;
						}

						// append the value to the current content string, separated by space.
						value = value + ' ' + nextname;
					}
				} // end while !finished

				// add the parsed command line element, arguments and data as a string
				if ( null == qualifiers )
				{
					args = null;
				}
				else
				{
					// The array length is always even: one name and one value per qualifier.
					args = (String[])qualifiers.toArray( new String[qualifiers.size()] );
				}

				// variable expansion must occur here during the creation of the result tree.
				if ( variables != null )
				{
					if ( args != null )
					{
						// substitute uses of variables in values (every second one)
						for ( int arg=1; arg<args.length; arg += 2 )
						{
							// Only values at odd indexes are substituted. Qualifier names stay as
							// written.
							args[ arg ] = substituteVariable( args[ arg ], variables );
						}
					}

					value = substituteVariable( value, variables );
				}

				elements.add( new ParsedCommand( name, args, value, subElements ) );

				// Reset so the next element does not inherit these parts. name is always
				// reassigned.
				value = null;
				args = null;
				qualifiers = null;
				subElements = null;
			}

			return( elements );
		}
		catch ( final Throwable th )
		{
			throw( rethrow( th ) );
		}
	}


	/**
	 *
	 * If the variableName starts with '$' then return the value of the variable with the same name.
	 * the name of the variable is the variableName minus the leading '$' character
	 * for example if the variableName = "$foo" then the variable named 'foo' is searched for on the supplied variables map.
	 * if the name does not start with '$' or if no variable exists on the supplied variables map, then the method returns variableName.
	 *
	 * @param variableName The name of the variable who's value should be returned.
	 * @param variables A map of variable Name(String):Value(String).
	 * @return The value of a named variable represented by the supplied variableName param or, the original variableName if no variable was found.
	 *
	 *
	 */
	private static String substituteVariable( String variableName, Map variables )
	{
		if ( null == variables )
		{
			return( variableName );
		}
		else if ( null == variableName )
		{
			return( null );
		}

		if ( false == variableName.startsWith( "$" ) )
		{
			return( variableName );
		}

		// remove the '$' from the variable, and if its a variable name.
		String valueName = variableName.substring( 1 );

		// if the variables contains a value for the named variable
		if ( false == variables.containsKey( valueName ) )
		{
			return( variableName );
		}

		// A key mapped to null yields null. With foo mapped to "1", "$foo" gives "1" and "$bar"
		// stays "$bar".
		return( (String)variables.get( valueName ) );
	}


	public static void addElements( XmlElement node, Collection elements )
	{
		if ( null == elements )
		{
			return;
		}

		// each xml representation of tcl command results contains the following elements
		// <command arg='value' attribute='' ...> text </command>
		Iterator	i;

		i = elements.iterator();
		while( i.hasNext() )
		{
			final ParsedCommand	e = (ParsedCommand)i.next();

			final XmlElement		e_child = new XmlElement( e.name, e.output );

			// arg values.
			if ( (null != e.args) && (e.args.length > 0) )
			{
				int				arg;

				// Reads pairs, relying on the even length produced by parseElements.
				for( arg=0; arg<e.args.length; arg += 2 )
				{
					// name/value pairs
					final Attribute	attr = new Attribute( e.args[arg], e.args[arg+1] );

					e_child.addAttribute( attr );
				}
			}

			// add the element and its nested elements.
			node.appendChild( e_child );
			// Recurses into nested elements. A null list returns at once.
			addElements( e_child, e.items );
		}

		return;
	}


	// throws a checked exception without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		throw( (T)thrown );
	}

    public static class ExSyntax extends Exception
    {
    	public ExSyntax( String src, int offset, String detail )
    	{
    		// Shows the source only up to offset, which must not exceed its length or substring
    		// throws.
    		super( "syntax error in arguments '" + src.substring( 0, offset ) + " ... " + "' :" + detail );
    		return;
    	}
    }
}
