/*
 * Runs on its own thread and carries out transforms handed over by TransformQueue, one at a time.
 * A non-null pendingTransform means a job is pending or running; offer accepts work only while it
 * is null. run loops over take, applies the transformer, records any error on the queue, and
 * returns the slot. clearPending then frees the task and wakes awaitIdle. markFinished lets the
 * loop end once the task is idle.
 */
package archive;

public final class TransformTask implements Runnable
{
   private TransformQueue owner;
   private Transformer pendingTransform;
   private Request pendingInput;
   private Context pendingOutput;
   private boolean finished;

   protected TransformTask( TransformQueue queue, Transformer t, Request i, Context o )
   {
      this.owner = queue;
      this.pendingTransform = t;
      this.pendingInput = i;
      this.pendingOutput = o;
      this.finished = false;
   }

   public final synchronized boolean offer( Transformer t, Request i, Context o )
   {
      if ( this.pendingTransform != null )
      {
         return false;
      }
      else
      {
         this.pendingTransform = t;
         this.pendingInput = i;
         this.pendingOutput = o;
         this.notifyAll();
         return true;
      }
   }

   /**
    * A job already pending is returned even after markFinished, so accepted work still runs. null
    * is returned only when the task is both finished and idle.
    */
   private synchronized Transformer take()
   {
      while ( this.pendingTransform == null )
      {
         if ( this.finished )
         {
            this.notifyAll();
            return null;
         }

         try
         {
            wait();
         }
         catch ( Throwable e )
         {
         }
      }

      return this.pendingTransform;
   }

   private synchronized void clearPending()
   {
      this.pendingTransform = null;
      this.notifyAll();
   }

   public final void run()
   {
      for ( Transformer t = take(); t != null; t = take() )
      {
         try
         {
            t.apply( this.pendingInput, this.pendingOutput );
            TransformQueue q = this.owner;
            // The slot is released on success and again on failure, so exactly one release matches
            // each slot that transform took.
            q.releaseSlots( 1 );
         }
         catch ( Throwable e )
         {
            TransformQueue q = this.owner;
            q.failure = e;
            q = this.owner;
            q.releaseSlots( 1 );
         }
         finally
         {
            // Clearing the pending job comes last, in finally, so offer and awaitIdle see the task
            // as idle only after the slot has been released.
            clearPending();
         }
      }
   }

   public final synchronized void awaitIdle()
   {
      while ( this.pendingTransform != null )
      {
         try
         {
            wait();
         }
         catch ( Throwable e )
         {
         }
      }
   }

   public final synchronized void markFinished()
   {
      this.finished = true;
      this.notifyAll();
   }
}
