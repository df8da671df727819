/*
 * Performs reflective construction, method calls and field access, and decides whether non-public
 * members may be used. For package-private or protected members the answer depends on forClass: a
 * package gets a custom invoker when it holds a class named TclPkgInvoker, which is found by name
 * and instantiated reflectively. Results are cached by package name.
 */
package archive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

public final class ReflectInvoker {
    /**
     * Package name to invoker; the default package uses the empty string.
     */
    private static Hashtable invokerCache = new Hashtable();
    private static ReflectInvoker defaultInvoker = new ReflectInvoker();

    /**
     * These four helpers forward directly to the reflection call, so its checked exceptions pass
     * through unchanged.
     */
    public static Object construct (Constructor c, Object args[])
	throws IllegalAccessException, InstantiationException, InvocationTargetException
    {
	return c.newInstance (args);
    }

    public static Object invokeMethod (Method m, Object target, Object args[])
	throws IllegalAccessException, InvocationTargetException
    {
	return m.invoke (target, args);
    }

    public static Object readField (Field f, Object target)
	throws IllegalAccessException
    {
	return f.get (target);
    }

    public static void writeField (Field f, Object target, Object value)
	throws IllegalAccessException
    {
	f.set (target, value);
    }

    public static final ReflectInvoker forClass (Class c) {
	// Looks for a TclPkgInvoker in the class's package, else uses the
	// default invoker. The result is cached per package.
       	String cname = c.getName ();
	int idx = cname.lastIndexOf ('.');
	// For a.b.C the package is a.b and the lookup tries a.b.TclPkgInvoker; a class name with no
	// dot maps to the empty string.
	String pkgName = (idx == -1) ? "" : cname.substring (0, idx);
	ReflectInvoker invoker = (ReflectInvoker) invokerCache.get (pkgName);
	if (invoker == null) {
	    try {
		Class iClass = Class.forName (pkgName + ".TclPkgInvoker");
		invoker = (ReflectInvoker) iClass.newInstance ();
	    } catch (Exception e) {
		invoker = defaultInvoker;
	    }
	    if (invoker == null) {
		invoker = defaultInvoker;
	    }
	    invokerCache.put (pkgName, invoker);
	}

	return invoker;
    }

    public static boolean isDefaultInvoker (Class c) {
	ReflectInvoker iv = forClass (c);
	return iv == defaultInvoker;
    }

    /**
     * Public means accessible and private means not; anything else is accessible only when its
     * package supplies its own invoker. The next three methods apply the same rule through the
     * member's declaring class.
     */
    public static boolean isPublicClass (Class c) {
	int modifiers = c.getModifiers ();
	if (Modifier.isPublic (modifiers)) {
	    return true;
	} else if (Modifier.isPrivate (modifiers)) {
	    return false;
	} else {
	    boolean isPrivate = isDefaultInvoker (c);
	    return ! isPrivate;
	}
    }

    public static boolean isAccessibleMethod (Method m) {
	int modifiers = m.getModifiers ();
	if (Modifier.isPublic (modifiers)) {
	    return true;
	} else if (Modifier.isPrivate (modifiers)) {
	    return false;
	} else {
	    boolean isPrivate = isDefaultInvoker (m.getDeclaringClass ());
	    return ! isPrivate;
	}
    }

    public static boolean isAccessibleConstructor (Constructor c) {
	int modifiers = c.getModifiers ();
	if (Modifier.isPublic (modifiers)) {
	    return true;
	} else if (Modifier.isPrivate (modifiers)) {
	    return false;
	} else {
	    boolean isPrivate = isDefaultInvoker (c.getDeclaringClass ());
	    return ! isPrivate;
	}
    }

    public static boolean isAccessibleField (Field f) {
	int modifiers = f.getModifiers ();
	if (Modifier.isPublic (modifiers)) {
	    return true;
	} else if (Modifier.isPrivate (modifiers)) {
	    return false;
	} else {
	    boolean isPrivate = isDefaultInvoker (f.getDeclaringClass ());
	    return ! isPrivate;
	}
    }
}
