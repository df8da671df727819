package archive;

import java.util.Stack;

/**
 * The chain of scripts the shell is running, outermost first. Its text names that chain in the
 * shell's error messages.
 */
public final class CallStack
{
   public final Stack frames = new Stack();

   public final CallStackEntry popFrame()
   {
      // Throws EmptyStackException when no frame is left. The cast expects only CallStackEntry
      // objects on the stack.
      return (CallStackEntry)frames.pop();
   }

   @Override
   public final String toString()
   {
      // An empty stack still prints a placeholder, so error messages always name a location.
      if (frames.isEmpty())
         return "<top level>";
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < frames.size(); i++)
      {
         if (i > 0)
            sb.append(" -> ");
         // Index 0 is the oldest push, so the outermost script prints first.
         sb.append(frames.get(i));
      }
      return sb.toString();
   }
}
