/*
 * Routes each transform request either straight to the delegate or to a transformer running on its
 * own worker thread. The number of transforms in flight is capped by maxConcurrency, which
 * defaults to the processor count but never more than 8. activeCount is guarded by lock, while
 * pendingTasks and closed are guarded by this object's monitor. Worker tasks record any error in
 * failure, and the next call to transform rethrows it. finish closes the queue, tells every task
 * to stop, and waits for each to go idle unless a failure has already been recorded.
 */
package archive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TransformQueue implements TransformHandler
{
   private Map transformerCache;
   public TransformerFactory fallbackResolver;
   public TransformHandler delegate;
   private List pendingTasks;
   private int activeCount;
   private int maxConcurrency;
   /**
    * The field is volatile because TransformTask threads write it while the caller's thread reads
    * it in rethrowFailure, finish and hasFailed.
    */
   volatile Throwable failure;
   private boolean resolveArchives;
   private boolean closed;
   private Object lock;

   public TransformQueue( boolean ddnsRoot )
   {
      this.transformerCache = new HashMap();
      this.fallbackResolver = null;
      this.delegate = null;
      this.pendingTasks = null;
      this.activeCount = 0;
      this.lock = new Object();
      int processors = Runtime.getRuntime().availableProcessors();

      if ( processors > 8 )
      {
         processors = 8;
      }

      this.maxConcurrency = processors;
      this.failure = null;
      // When true, transformers come from TransformerLookup by descriptor. When false, they come
      // from the MIME-type cache and then the fallback factory.
      this.resolveArchives = ddnsRoot;
      this.closed = false;
   }

   public final synchronized void setMaxConcurrency( int max )
   {
      this.maxConcurrency = max;
   }

   private synchronized void rethrowFailure()
   {
      if ( this.failure != null )
      {
         throw rethrowUnchecked( this.failure );
      }
   }

   public final void transform( Request req, Context work )
   {
      // An error recorded by a worker surfaces here, thrown as-is even when it is a checked
      // exception.
      rethrowFailure();
      Transformer xform;

      {
         xform = null;

         if ( req.isTransformable() )
         {
            if ( this.resolveArchives )
            {
               xform = TransformerLookup.find( req.getDescriptor(), this.delegate );
            }
            else
            {
               xform = findTransformer( req.getSource().getMimeType() );

               if ( xform == null )
               {
                  if ( this.fallbackResolver != null )
                  {
                     xform = this.fallbackResolver.create( this.delegate );
                  }
                  else
                  {
                     xform = null;
                  }
               }
            }

            // A transformer that declines the request is dropped, so the request goes to the
            // delegate instead.
            if ( xform != null && !xform.accepts( req ) )
            {
               xform = null;
            }
         }
      }

      if ( xform == null )
      {
         dispatch( null, req, work );
      }
      else
      {
         {
            synchronized ( this.lock )
            {
               // A slot is taken before dispatch and blocks while maxConcurrency transforms are
               // active. The catch swallows interrupts, so the wait continues until releaseSlots
               // signals.
               while ( this.activeCount >= this.maxConcurrency )
               {
                  try
                  {
                     this.lock.wait();
                  }
                  catch ( Throwable e )
                  {
                  }
               }

               this.activeCount++;
            }
         }
         boolean accepted = dispatch( xform, req, work );

         if ( !accepted )
         {
            // The slot must be given back when dispatch refuses because the queue is closed.
            // Otherwise activeCount would stay raised and later callers could block for good.
            releaseSlots( 1 );
         }
      }
   }

   private Transformer findTransformer( MimeType mimeType )
   {
      if ( mimeType==null)
      {
         return null;
      }

      // When no factory is cached for this type, the lookup repeats on the parent type until one
      // is found or the chain ends. Any error from getParent ends the search with null.
      TransformerFactory f = (TransformerFactory)this.transformerCache.get( mimeType );

      if ( f == null )
      {
         MimeType parent;

         try
         {
            parent = mimeType.getParent();

            if ( parent == null )
            {
               return null;
            }
            else
            {
               return findTransformer( parent );
            }
         }
         catch ( Throwable t )
         {
            return null;
         }
      }
      else
      {
         return f.create( this.delegate );
      }
   }

   void releaseSlots( int count )
   {
      synchronized ( this.lock )
      {
         this.activeCount -= count;
         this.lock.notifyAll();
      }
   }

   /**
    * pendingTasks is accessed here under the same monitor as in drainTasks.
    */
   private boolean dispatch( Transformer x, Request req, Context work )
   {
      // This unsynchronized check is a quick exit. The check repeated under the monitor catches a
      // finish that ran in between.
      if ( this.closed )
      {
         return false;
      }

      if ( x == null )
      {
         // Requests with no transformer run synchronously on the caller's thread and take no slot.
         this.delegate.transform( req, work );
         return true;
      }

      synchronized ( this )
      {
         if ( this.closed )
         {
            return false;
         }

         if ( this.pendingTasks == null )
         {
            this.pendingTasks = new ArrayList();
         }

         // An idle task (one with no pending transform) takes the work, so threads are reused. A
         // new thread is started only when every existing task is busy.
         for ( Iterator i = this.pendingTasks.iterator(); i.hasNext(); )
         {
            TransformTask task = (TransformTask)i.next();

            if ( task.offer( x, req, work ) )
            {
               return true;
            }
         }

         TransformTask task = new TransformTask( this, x, req, work );
         this.pendingTasks.add( task );
         Thread runner = new Thread( task, "Archive Transform" );
         runner.start();
         return true;
      }
   }

   private synchronized List drainTasks( boolean closing )
   {
      if ( closing )
      {
         this.closed = true;
      }

      // A copy is returned so finish can wait on tasks without holding the monitor that dispatch
      // needs.
      return new ArrayList( this.pendingTasks );
   }

   public final void finish()
   {
      if ( this.pendingTasks != null )
      {
         List tasks;

         {
            tasks = drainTasks( true );

            for ( Iterator i = tasks.iterator(); i.hasNext(); )
            {
               TransformTask task = (TransformTask)i.next();
               // Marking a task finished lets its thread leave take once it is idle. awaitIdle
               // then blocks until any transform already handed to the task has completed.
               task.markFinished();

               if ( this.failure == null )
               {
                  task.awaitIdle();
               }
            }

            // Lowers activeCount by one per drained task and wakes any caller still waiting in
            // transform.
            releaseSlots( tasks.size() );
         }
      }
   }

   public final boolean hasFailed()
   {
      if ( this.failure == null )
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   public final void handleEvent( Event e )
   {
   }

   public final void forward( Request req )
   {
      this.delegate.forward( req );
   }

   // throws a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable t ) throws T
   {
      throw (T)t;
   }
}
