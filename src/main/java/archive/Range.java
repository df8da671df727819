/*
 * Describes a named interval of Comparable values, written as text such as "range:name:[min,max)".
 * Each end can be inclusive, exclusive, or open to any value. parse builds a Range from that text,
 * using a ValueParser to turn each bound into a Comparable. contains matches names, which may use
 * '*' wildcards, and checks that the bounds agree. compareTo orders two ranges by comparing their
 * ends through compareValues, and returns 0 whenever contains holds.
 */
package archive;

public class Range implements Comparable
{
   // bound modes
   private static final int RANGE_MODE_INCLUSIVE = 1;
   private static final int RANGE_MODE_EXCLUSIVE = 2;
   /**
    * The public constructor never produces ANY; only parse sets it. When this range has an ANY
    * bound, contains accepts whatever the other range holds at that end.
    */
   private static final int RANGE_MODE_ANY = 3;

   private String name;
   private Comparable min;
   private int minMode;
   private Comparable max;
   private int maxMode;

   public Range( String rangeName, Comparable lowerBound, boolean lowerBoundInclusive, Comparable upperBound, boolean upperBoundInclusive )
   {
      this( rangeName, lowerBound, lowerBoundInclusive ? RANGE_MODE_INCLUSIVE : RANGE_MODE_EXCLUSIVE, upperBound, upperBoundInclusive ? RANGE_MODE_INCLUSIVE : RANGE_MODE_EXCLUSIVE );
   }

   private Range( String rangeName, Comparable lowerBound, int lowerBoundMode, Comparable upperBound, int upperBoundMode )
   {
      this.name = rangeName;
      this.min = lowerBound;
      this.minMode = lowerBoundMode;
      this.max = upperBound;
      this.maxMode = upperBoundMode;
   }

   public final Comparable getMin()
   {
      return this.min;
   }

   public final Comparable getMax()
   {
      return this.max;
   }


   /**
    * Equality delegates to contains, so the result asks whether this range covers x. For example,
    * a range named "*" with ANY bounds equals every Range.
    */
   public boolean equals( Object x )
   {
      if ( x instanceof Range )
      {
         return contains( (Range)x );
      }
      else
      {
         return false;
      }
   }

   /**
    * The name is checked first, then the lower bound, then the upper bound, and the first mismatch
    * returns false. When Util.isEqual finds the names equal, the wildcard step is skipped.
    */
   public final boolean contains( Range r )
   {
      if ( Util.isEqual( this.name, r.name ) )
      {
         // fall through
      }
      else if ( this.name != null && r.name != null )
      {
         boolean co;

         {
            // Wildcard forms: "*" matches any name. "**" (length 2) also matches any name. "*log*"
            // matches names containing "log", "*.txt" matches names ending in ".txt", and "tmp*"
            // matches names starting with "tmp". A name without '*' that differs from r.name
            // fails.
            if ( this.name.equals( "*" ) )
            {
               co = true;
            }
            else if ( this.name.startsWith( "*" ) )
            {
               co = this.name.endsWith( "*" ) ?
                     ( this.name.length() == 2 ? true : r.name.contains( this.name.substring( 1, this.name.length() - 1 ) ) ) :
                     r.name.endsWith( this.name.substring( 1 ) );
            }
            else if ( this.name.endsWith( "*" ) )
            {
               co = r.name.startsWith( this.name.substring( 0, this.name.length() - 1 ) );
            }
            else
            {
               co = false;
            }
         }

         if ( !co )
         {
            return false;
         }
      }
      else
      {
         // Reached when exactly one of the two names is null and Util.isEqual did not treat them
         // as equal, so a named range and an unnamed one never match.
         return false;
      }

      switch ( this.minMode )
      {
         case RANGE_MODE_ANY:
            // fall through, any is good
            break;

         default:

            // A bound that is not ANY must have the same mode and an equal value in r. For
            // example, [1 covers only [1, and not (1 or [2.
            if ( this.minMode != r.minMode )
            {
               return false;
            }

            if ( !Util.isEqual( this.min, r.min ) )
            {
               return false;
            }
      }

      switch ( this.maxMode )
      {
         case RANGE_MODE_ANY:
            // fall through, any is good
            break;

         default:

            if ( this.maxMode != r.maxMode )
            {
               return false;
            }

            if ( !Util.isEqual( this.max, r.max ) )
            {
               return false;
            }
      }

      return true;
   }

   public String toString()
   {
      // Builds the same text parse reads, for example "range:files:[1,5)". A null bound is left
      // out along with its bracket.
      StringBuffer b = new StringBuffer();
      b.append( "range:" );

      if ( this.name != null )
      {
         b.append( this.name ).append( ":" );
      }

      if ( this.min != null )
      {
         if ( this.minMode == RANGE_MODE_INCLUSIVE )
         {
            b.append( '[' );
         }
         else
         {
            b.append( '(' );
         }

         b.append( this.min.toString() );
      }

      if ( this.max != null )
      {
         b.append( "," ).append( this.max.toString() );

         if ( this.maxMode == RANGE_MODE_INCLUSIVE )
         {
            b.append( ']' );
         }
         else
         {
            b.append( ')' );
         }
      }

      return b.toString();
   }

   public static boolean isRange( String v )
   {
      return v.startsWith( "range:" );
   }

   public static Range parse( String v, ValueParser parser )
   {
      if ( !isRange( v ) )
      {
         return null;
      }

      // The text "range:" alone gives an unnamed range whose bounds are null, with both modes
      // exclusive.
      if ( v.length() == 6 )
      {
         return new Range( null, null, false, null, false );
      }

      String name = null;
      // The search starts at index 6, just past the "range:" prefix. A ':' after that point marks
      // the end of a name.
      int m = v.indexOf( ':', 6 );

      if ( m == -1 )
      {
         m = v.indexOf( '[', 6 );

         if ( m == -1 )
         {
            m = v.indexOf( '(', 6 );
         }

         // With no ':' and no bracket, the remainder is a bare name with ANY bounds. For example,
         // "range:logs" gives name "logs".
         if ( m == -1 )
         {
            String nameValue = v.substring( 6 );
            return new Range( nameValue, null, RANGE_MODE_ANY, null, RANGE_MODE_ANY );
         }
      }
      else
      {
         // For example, in "range:logs:(1,5]" the name is "logs" and the bracket search starts
         // after the second colon.
         name = v.substring( 6, m );

         int start = m + 1;
         m = v.indexOf( '[', start );

         if ( m == -1 )
         {
            m = v.indexOf( '(', start );
         }

         if ( m == -1 )
         {
            throw rethrowUnchecked( new Exception( "Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + v ) );
         }
      }

      char head = v.charAt( m );
      boolean lowerBoundInclusive;

      if ( head == '[' )
      {
         lowerBoundInclusive = true;
      }
      else
      {
         lowerBoundInclusive = false;
      }

      m = m + 1;
      int mx = v.indexOf( ',', m );

      // When there is no comma, only a lower bound is given and the upper end becomes ANY. For
      // example, "range:[3" means values from 3 upward, inclusive.
      if ( mx == -1 )
      {
         Object lowerBound = v.substring( m );
         return new Range( name, parser.parse( (String)lowerBound ), lowerBoundInclusive ? RANGE_MODE_INCLUSIVE : RANGE_MODE_EXCLUSIVE, null, RANGE_MODE_ANY );
      }

      String lowerBoundValue = v.substring( m, mx );
      int upperStart = mx + 1;
      // ')' is looked for before ']', and the character found decides whether the upper end is
      // inclusive. For "range:[1,5)" the bounds are "1" and "5", with the upper end exclusive.
      int mb = v.indexOf( ')', upperStart );

      if ( mb == -1 )
      {
         mb = v.indexOf( ']', upperStart );
      }

      if ( mb == -1 )
      {
         throw rethrowUnchecked( new Exception( "Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + v ) );
      }

      String upperBoundValue = v.substring( upperStart, mb );
      char tail = v.charAt( mb );
      boolean upperBoundInclusive;

      if ( tail == ']' )
      {
         upperBoundInclusive = true;
      }
      else
      {
         upperBoundInclusive = false;
      }

      return new Range( name, parser.parse( lowerBoundValue ), lowerBoundInclusive, parser.parse( upperBoundValue ), upperBoundInclusive );
   }

   /**
    * Util.castOrNull tries to convert v to the bound's type. If it yields null, a
    * ClassCastException naming both classes is thrown instead of comparing values of different
    * types.
    */
   private static int compareValues( Comparable bound, Object v )
   {
      Object castValue = Util.castOrNull( v, bound );

      if ( castValue == null )
      {
         throw new ClassCastException( "Cannot cast " + v.getClass() + " to " + bound.getClass() );
      }

      return bound.compareTo( castValue );
   }

   /**
    * Worked example: this=[5,10] and right=[1,3]. Comparing 5 with 1 gives a positive result, so
    * minIsInRange is set; comparing 5 with right's max of 3 is also positive, so 1 is returned and
    * this sorts after. With this=[1,3] and right=[5,10], comparing 1 with 5 is negative, so -1 is
    * returned at once.
    */
   public int compareTo( Object v )
   {
      if ( v instanceof Range )
      {
         Range right = (Range)v;

         if ( contains( right ) )
         {
            return 0;
         }
         else
         {
            boolean minIsInRange = false;
            boolean maxIsInRange = false;

            {
               if ( this.min != null )
               {
                  if ( right.min != null )
                  {
                     int lCompare = compareValues( this.min, right.min );

                     // When the lows are equal, an exclusive low on this starts later in value
                     // terms, yet the method still returns -1 here, just as when this.min is
                     // strictly lower.
                     if ( lCompare==0 ? this.minMode==RANGE_MODE_EXCLUSIVE : lCompare<0 )
                     {
                        // right overlaps this on min, this goes first
                        return -1;
                     }
                     else
                     {
                        minIsInRange = true;
                     }
                  }

                  if ( right.max != null )
                  {
                     int lCompare = compareValues( this.min, right.max );

                     if ( lCompare==0 )
                     {
                        if ( this.minMode==RANGE_MODE_EXCLUSIVE )
                        {
                           // right range ends on same as this range's min, this goes first because it's exclusive
                           return -1;
                        }
                     }
                     else if ( lCompare>0 )
                     {
                        // this range's min lies above right's max, this goes last
                        return 1;
                     }
                  }
               }

               if ( this.max != null )
               {
                  if ( right.min != null )
                  {
                     int rCompare = compareValues( right.min, this.max );

                     if ( rCompare==0 )
                     {
                        if ( this.maxMode==RANGE_MODE_EXCLUSIVE )
                        {
                           // right greater than this range, right goes first
                           return 1;
                        }
                     }
                     else if ( rCompare>0 )
                     {
                        // right starts above this range's max
                        return 1;
                     }

                     maxIsInRange = true;
                  }

                  if ( right.max != null )
                  {
                     int rCompare = compareValues( right.max, this.max );

                     if ( rCompare==0 )
                     {
                        if ( this.maxMode==RANGE_MODE_EXCLUSIVE )
                        {
                           // right max equals this max and this max is exclusive
                           return 1;
                        }
                     }
                     else if ( rCompare<0 )
                     {
                        // right ends below this range's max
                        return -1;
                     }
                  }
               }
            }

            // Integer.MIN_VALUE is returned when right's min sits inside this range and right's
            // max does not end below this range's max. It is also returned for a non-Comparable
            // argument.
            if ( minIsInRange && maxIsInRange )
            {
               return Integer.MIN_VALUE;
            }
            else
            {
               // otherwise this goes first
               return -1;
            }
         }
      }
      else
      {
         if ( v instanceof Comparable )
         {
            // assume this goes first
            return -1;
         }
         else
         {
            return Integer.MIN_VALUE;
         }
      }
   }

   // throws a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable t ) throws T
   {
      // The generic cast lets a checked Throwable escape without a throws clause. The
      // RuntimeException return type lets callers write "throw rethrowUnchecked(...)" so the
      // compiler sees the path end.
      throw (T)t;
   }
}
