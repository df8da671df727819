package archive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.Namespace;
import tcl.lang.Resolver;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;
import tcl.lang.Var;
import tcl.lang.VarTrace;
import tcl.lang.WrappedCommand;

/**
 * The shell's Tcl interpreter. Besides Tcl itself it keeps the shell's script call stack, the
 * completion code and message of the last failed evaluation, and tells its owner of every change
 * to a global variable before the change is kept: the owner receives the variable's name, the
 * array index (null for a scalar) and the value it had until then (null when it was unset).
 */
public class Interpreter extends Interp
{
   /** Completion code of the last evaluation that failed (TCL.OK after one that did not). */
   public int status;

   /** Message of the last evaluation that failed, or null. */
   public String errorMessage;

   /**
    * getCallStack and getScriptContext both return this one object.
    */
   private final CallStack callStack = new CallStack();

   /**
    * Set before any trace is added, so changed() always has an owner to call.
    */
   private Listener owner;

   // names of the global variables carrying a Watch trace.
   private final Set<String> watched = new HashSet<String>();

   // the value each global scalar ("name") and array element ("name(index)") had after its last
   // change; what the owner is told the value was before the next change.
   private final Map<String,String> values = new HashMap<String,String>();

   public final void setOwner(Listener owner)
   {
      this.owner = owner;
      try
      {
         // the globals that exist already are watched with their current values; any other is
         // watched from its first lookup, before it is created.
         eval("info globals");
         // Names are copied to strings first because each later eval replaces the interpreter
         // result.
         TclObject[] list = TclList.getElements(this, getResult());
         String[] names = new String[list.length];
         for (int i = 0; i < list.length; i++)
            names[i] = list[i].toString();
         for (int i = 0; i < names.length; i++)
         {
            String name = names[i];
            watch(name);
            try
            {
               // Reading an array as a scalar throws, which is how arrays are told apart here.
               values.put(name, getVar(name, TCL.GLOBAL_ONLY).toString());
            }
            catch (TclException isArray)
            {
               TclObject cmd = TclList.newInstance();
               TclList.append(this, cmd, TclString.newInstance("array"));
               TclList.append(this, cmd, TclString.newInstance("get"));
               // Fully qualified so the global is read whatever the current frame.
               TclList.append(this, cmd, TclString.newInstance("::" + name));
               eval(cmd, 0);
               TclObject[] pairs = TclList.getElements(this, getResult());
               // Pairs are read two at a time; a lone trailing element is ignored.
               for (int p = 0; p + 1 < pairs.length; p += 2)
                  values.put(key(name, pairs[p].toString()), pairs[p+1].toString());
            }
         }
         // Clears the result the setup evals left behind.
         resetResult();
      }
      catch (TclException ex)
      {
         // Any Tcl failure here leaves the owner set and some names already watched.
         throw new RuntimeException(ex);
      }
      addInterpResolver("owner", new Resolver()
      {
         @Override
         public WrappedCommand resolveCmd(Interp interp, String name, Namespace ns, int flags)
         {
            // Null lets the command resolve as usual.
            return null;
         }

         @Override
         public Var resolveVar(Interp interp, String name, Namespace ns, int flags)
         {
            // Only sees the lookup; the variable is then found or made as usual, with the trace on.
            if (ns == Namespace.getGlobalNamespace(interp))
            {
               // "::x" and "x" share one trace.
               if (name.startsWith("::"))
                  name = name.substring(2);
               // Only plain global names are watched; empty or namespace-qualified ones are
               // skipped.
               if (name.length() > 0 && name.indexOf("::") < 0)
               {
                  try
                  {
                     watch(name);
                  }
                  catch (TclException ex)
                  {
                  }
               }
            }
            // Null lets the variable resolve as usual.
            return null;
         }
      });
   }

   private void watch(String name) throws TclException
   {
      // add returns false for a known name, so a name never gets a second Watch.
      if (watched.add(name))
         traceVar(name, new Watch(name), TCL.TRACE_WRITES | TCL.TRACE_UNSETS | TCL.GLOBAL_ONLY);
   }

   private static String key(String name, String index)
   {
      // key("a", "1") gives "a(1)"; key("a", null) gives "a".
      return index == null ? name : name + "(" + index + ")";
   }

   private void changed(String name, String index, String old)
   {
      // Null old means the variable or element had no value yet.
      owner.onEvent(name, index, old == null ? null : TclString.newInstance(old));
   }

   /**
    * Trace on one global variable (under its global name, whatever name the access used).
    */
   private final class Watch implements VarTrace
   {
      private final String name;

      Watch(String name)
      {
         this.name = name;
      }

      @Override
      public void traceProc(Interp interp, String part1, String part2, int flags) throws TclException
      {
         // Nothing is reported while the interpreter is being destroyed.
         if ((flags & TCL.INTERP_DESTROYED) != 0)
            return;

         // The owner is told the stored value first; only then is the new value stored for the
         // next change. A first write reports null.
         if ((flags & TCL.TRACE_UNSETS) == 0)
         {
            String k = key(name, part2);
            changed(name, part2, values.get(k));
            values.put(k, interp.getVar(name, part2, TCL.GLOBAL_ONLY).toString());
         }
         else if (part2 != null)
         {
            changed(name, part2, values.remove(key(name, part2)));
         }
         else
         {
            // the whole variable goes with its trace: each element it had is reported, and the
            // name is watched again from its next lookup.
            watched.remove(name);
            // "a(" keeps elements of "ab" from matching; "a(1)" yields index "1".
            String prefix = name + "(";
            for (Iterator<Map.Entry<String,String>> i = values.entrySet().iterator(); i.hasNext(); )
            {
               Map.Entry<String,String> e = i.next();
               if (e.getKey().startsWith(prefix) && e.getKey().endsWith(")"))
               {
                  // Removed through the iterator before reporting, so the map is not changed under
                  // the loop.
                  i.remove();
                  changed(name, e.getKey().substring(prefix.length(), e.getKey().length() - 1), e.getValue());
               }
            }
            if (values.containsKey(name))
               changed(name, null, values.remove(name));
         }
      }
   }

   public final void registerCommand(String name, Command cmd)
   {
      createCommand(name, cmd);
   }

   public final void unregisterCommand(String name)
   {
      deleteCommand(name);
   }

   public final CallStack getCallStack()
   {
      return callStack;
   }

   public final CallStack getScriptContext()
   {
      return callStack;
   }

   /**
    * Only this overload updates status and errorMessage; both are reset on every call.
    */
   @Override
   public void eval(String script) throws TclException
   {
      status = TCL.OK;
      errorMessage = null;
      try
      {
         super.eval(script);
      }
      catch (TclException ex)
      {
         // The exception is still rethrown after being recorded.
         status = returnCode;
         errorMessage = ex.getMessage();
         throw ex;
      }
   }
}
