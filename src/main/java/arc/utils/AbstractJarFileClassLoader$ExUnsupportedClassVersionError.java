/*
 * An UnsupportedClassVersionError subtype with no members, behaving exactly as its parent.
 */
package arc.utils;

public class AbstractJarFileClassLoader$ExUnsupportedClassVersionError extends UnsupportedClassVersionError {

}
