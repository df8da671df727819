/*
 * Records a timed span from startTime to endTime together with a rate, passing 2 to the Sample
 * constructor.
 */
package archive;

public final class Measurement extends Sample
{
   long startTime;
   long endTime;
   double rate;

   public Measurement(long startTime, long endTime, double rate)
   {
      super(2);
      this.startTime = startTime;
      this.endTime = endTime;
      this.rate = rate;
   }
}
