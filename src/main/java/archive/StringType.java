/*
 * Describes the rules a string value must meet: a length range, an optional regex pattern, and a
 * case mode used to normalize text. isValid checks a value against the length and pattern rules.
 * normalize rewrites case according to the mode, and describe renders the length limits as a short
 * type label.
 */
package archive;

import java.util.Formatter;
import java.util.regex.Pattern;

/**
 * String restrictions:
 * <ul>
 *    <li>min length
 *    <li>max length
 *    <li>regex pattern
 *    <li>case sensitivity
 * </ul>
 */
public class StringType extends ValueType
{
	private static NamedRef MIXED_CASE;
	private static NamedRef UPPER_CASE;
	private static NamedRef LOWER_CASE;
	private static NamedRef TITLE_CASE;
	
	public static final StringType INSTANCE;

	private static StringType UNBOUNDED_ARRAY;
	
	/**
	 * The NamedRef constants are created before any StringType is built. This order matters
	 * because the instance initializer for mode reads MIXED_CASE, which would otherwise still be
	 * null.
	 */
	static
	{
		MIXED_CASE = new NamedRef("mixed");
		UPPER_CASE = new NamedRef("upper");
		LOWER_CASE = new NamedRef("lower"); 
		TITLE_CASE = new NamedRef("title");
		
		INSTANCE = new StringType();

		UNBOUNDED_ARRAY = new StringType();
		// UNBOUNDED_ARRAY differs from the default only in arrayLimit, which lifts the one-element
		// default to Integer.MAX_VALUE.
		UNBOUNDED_ARRAY.arrayLimit = Integer.MAX_VALUE;
		new StringType(UPPER_CASE);
		new StringType(LOWER_CASE);
		new StringType(TITLE_CASE);
		new StringType(0, Integer.MAX_VALUE);
	}

   private Pattern pattern = null;
   private int arrayLimit = 1;
   private boolean nullable = true;
   /**
    * The default minimum of 1 makes both null and the empty string fail isValid unless minLength
    * is lowered.
    */
   private int minLength = 1;
   private int maxLength = Integer.MAX_VALUE;
   private Formatter formatter = null;
   private boolean unique = false;
   private NamedRef mode = MIXED_CASE;

   public StringType()
   {
   }
   
   private StringType(NamedRef mmode)
   {
      this.mode = mmode;
   }
   
   private StringType( int i, int j )
   {
      this.minLength = 0;
      this.maxLength = Integer.MAX_VALUE;
   }

   public final boolean isSameType( ValueType v )
   {
      if ( !super.isSameType(v) )
      {
         return false;
      }

      // The cast runs only after super.isSameType has accepted v. Every restriction except unique
      // must then match for the two types to be the same.
      StringType other = (StringType)v;


      if ( minLength != other.minLength )
      {
         return false;
      }


      if ( maxLength != other.maxLength )
      {
         return false;
      }

      if ( !Util.isEqual( pattern, other.pattern ) )
      {
         return false;
      }

      if ( !Util.isEqual( formatter, other.formatter ) )
      {
         return false;
      }

      if ( !mode.equals( other.mode ) )
      {
         return false;
      }


      if ( nullable != other.nullable )
      {
         return false;
      }


      if ( arrayLimit != other.arrayLimit )
      {
         return false;
      }

      return true;
   }

   public final int getTypeId()
   {
      return 14;
   }

   public String getTypeName()
   {
      return "string";
   }

   public final String describe()
   {
      String t;

      // Examples: min 1 and max unbounded gives "String", min 0 gives "String[0..infinity]", min 1
      // and max 20 gives "String[20]", and min 2 and max 20 gives "String[2..20]".
      if ( maxLength == Integer.MAX_VALUE )
      {
         if ( minLength == 1 )
         {
            t = "String";
         }
         else
         {
            t = "String[" + minLength + "..infinity]";
         }
      }
      else
      {
         if ( minLength == 1 )
         {
            t = "String[" + maxLength + "]";
         }
         else
         {
            t = "String[" + minLength + ".." + maxLength + "]";
         }
      }

      return t;
   }

   /**
    * A null value is valid only when minLength is 0 or less. Otherwise the length must lie within
    * minLength and maxLength, and a set pattern must match the whole value.
    */
   public final boolean isValid( String s )
   {
      if ( s == null )
      {
         if ( minLength > 0 )
         {
            return false;
         }
         else
         {
            return true;
         }
      }

      if ( s.length() < minLength || s.length() > maxLength )
      {
         return false;
      }

      if ( pattern != null && !pattern.matcher(s).matches() )
      {
         return false;
      }

      return true;
   }

   public final Object parse( Object valueOrNull )
   {
      if ( valueOrNull==null)
      {
         return null;
      }

      return valueOrNull.toString();
   }

   public final String normalize( String v )
   {
      if ( v==null )
      {
         return null;
      }

      if ( mode.equals( MIXED_CASE ) )
      {
         return v;
      }

      if ( mode.equals( TITLE_CASE ) )
      {
         return toTitleCase(v," ");
      }

      if ( mode.equals( UPPER_CASE ) )
      {
         return v.toUpperCase();
      }

      // Any mode other than mixed, title or upper falls through to lowercase.
      return v.toLowerCase();
   }


	public String format2(Object value) {
		return value.toString();
	}
	
	public Class getValueClass()
	{
		return String.class;
	}

	private static String toTitleCase(String string,String delim)
	{
   
  if(string==null || delim==null)
  {
	  return string;
  }
  // split treats the delimiter as a regex and drops empty tokens, so runs of spaces collapse. For
  // example, "hELLO  wORLD" becomes "Hello World".
  String[] temp=string.split(delim);
  StringBuffer buffer=new StringBuffer();
   for(int i=0;i<temp.length;i++)
   {
	   if(temp[i].length()!=0)
	   {
	   buffer.append(Character.toUpperCase(temp[i].charAt(0)))
  				 .append(temp[i].substring(1).toLowerCase());
       if(i!=temp.length-1)
       {
    	   buffer.append(delim);
       }
	   }
   }
   return buffer.toString();

 }
}
