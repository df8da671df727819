/*
 * Joins, splits and normalises path strings as plain text, without touching a file system; each
 * method takes the separator from its caller, except splitPathOnSlash, which always uses '/'. The
 * methods hold no state and do not call one another, apart from the two-argument splitPath handing
 * on to the three-argument one.
 */
package archive;

import java.io.Closeable;
import java.io.IOException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Path string helpers; the separator is given with each call.
 */
public final class PathUtil {

	  private PathUtil() {
	  }
	  public static String joinPath(String parent, String child, String separator) {
		    // An empty or null side yields the other side unchanged, so joinPath(null, null, "/")
		    // gives null.
		    if ((child == null) || (child.length() == 0)) {
		      return parent;
		    }
		    if ((parent == null) || (parent.length() == 0)) {
		      return child;
		    }
		    String newPath;
		    // Exactly one separator ends up at the joint: "a/" + "/b" gives "a/b", and "a/" + "b"
		    // gives "a/b".
		    if (parent.endsWith(separator)) {
		      if (child.startsWith(separator)) {
		        newPath = parent + child.substring(separator.length());
		      }
		      else {
		        newPath = parent + child;
		      }
		    }
		    else {
		      // Here only the child carries the separator, so "a" + "/b" is already "a/b"; with
		      // neither side carrying it, one is inserted.
		      if (child.startsWith(separator)) {
		        newPath = parent + child; } else {
		        newPath = parent + separator + child;
		      }
		    }
		    return newPath;
	  }
	  public static String parentPath(String path, String separator) {
		    if (path == null) {
		      return null;
		    }
		    int pos;
		    // No separator means no parent, so "file" gives null, while "/file" gives an empty
		    // string, not null.
		    if ((pos = path.lastIndexOf(separator)) == -1) {
		      return null;
		    }
		    return path.substring(0, pos);
	  }
	  public static String baseName(String path, String separator) {
		    if (path == null) {
		      return null;
		    }
		    int pos;
		    if ((pos = path.lastIndexOf(separator)) == -1) {
		      return path;
		    }
		    // With "/" the result is the text after the last separator, e.g. "a/b/c" gives "c"; a
		    // path ending in the separator, such as "a/b/", gives "".
		    String baseName = path.substring(pos + 1);
		    while (baseName.startsWith(separator)) {
		      baseName = baseName.substring(separator.length());
		    }
		    return baseName;
	  }
	  public static NameValuePair splitPath(String path, String separator) {
		    return splitPath(path, separator, false);
	  }
	  public static NameValuePair splitPath(String path, String separator, boolean keepLeadingSeparators)
	  {

		      // Without keepLeadingSeparators the leading separators go and the split is at the
		      // first separator: "/a/b/c/" becomes "a/b/c", with name "a" and value "b/c".
		      if (!keepLeadingSeparators) {
		        while (path.startsWith(separator)) {
		          path = path.substring(separator.length());
		        }
		      }

		      while (path.endsWith(separator)) {
		        path = path.substring(0, path.length() - separator.length());
		      }
		      NameValuePair pathAndValue = new NameValuePair();
		    
		      if (path.length() == 0) {
		        pathAndValue.name = null;
		        pathAndValue.value = null;
		      } else {
		        int pos;
		        // With keepLeadingSeparators the split is at the last separator: "/a/b/c" gives
		        // name "/a/b" and value "c", and "/a" gives a null name (pos 0) and value "a".
		        if (keepLeadingSeparators)
		          pos = path.lastIndexOf(separator);
		        else {
		          pos = path.indexOf(separator);
		        }
		        if (pos == -1) {
		          pathAndValue.name = null;
		          pathAndValue.value = path;
		        } else {
		          if (pos == 0)
		            pathAndValue.name = null;
		          else {
		            pathAndValue.name = path.substring(0, pos);
		          }
		          pathAndValue.value = path.substring(pos + 1);
		        }
		      }
		      return pathAndValue;
	  }
	  public static NameValuePair splitPathOnSlash(String path, char nullValue, boolean keepLeadingSlashes)
	  {
		    NameValuePair pathAndValue = new NameValuePair();
		    // A null, empty or single "/" path has neither part; otherwise trailing slashes are
		    // dropped and the split is at the last '/', so "/a/b/" gives name "/a" and value "b".
		    if ((path == null) || (path.length() == 0) || ((path.length() == 1) && (path.charAt(0) == '/')))
		    {
		      pathAndValue.name = null;
		      pathAndValue.value = null;
		    }
		    else
		    {
		      while ((path.length() > 0) && (path.charAt(path.length() - 1) == '/')) {
		        path = path.substring(0, path.length() - 1);
		      }
		      if (path.length() == 0) {
		        pathAndValue.name = null;
		        pathAndValue.value = null;
		      }
		      else
		      {
		        int pos;
		        if ((pos = path.lastIndexOf('/')) == -1) {
		          pathAndValue.name = null;
		          pathAndValue.value = path;
		        } else {
		          if (pos == 0) {
		            pathAndValue.name = null;
		          }
		          else {
		            pathAndValue.name = path.substring(0, pos);
		          }
		          pathAndValue.value = path.substring(pos + 1);
		        }
		      }
		    }
		    return pathAndValue;
	  }
	  public static String normalizePath(String path, String separator, String currentDirTag, String parentDirTag)
		{
		  try {
		    String resultPath;
		    if (Util.isEmpty(path)) {
		      resultPath = null;
		    }
		    else if (path.equals(separator)) {
		      resultPath = separator;
		    } else {
		      // A leading separator is kept, then the tokens left on the stack are rebuilt in
		      // order, and a trailing separator is kept too: with "." and ".." as tags,
		      // "/a/./b/../c/" gives "/a/c/".
		      StringBuilder sb = new StringBuilder(path.length());
		      if (path.startsWith(separator)) {
		        sb.append(separator);
		      }
		      // StringTokenizer treats each character of separator as a delimiter and never
		      // returns empty tokens, so "a//b" keeps just "a" and "b".
		      StringTokenizer st = new StringTokenizer(path, separator);
		      Stack s = new Stack();
		      while (st.hasMoreTokens()) {
		        String token = st.nextToken();

		        // Tags are matched ignoring case; when currentDirTag is null neither tag is
		        // interpreted and every token is kept as it is.
		        if (currentDirTag != null) {
		          if ((token.length() > 0) && (!token.equalsIgnoreCase(currentDirTag))) {
		            if (token.equalsIgnoreCase(parentDirTag))
		            {
		              if (s.empty()) {
		                // A parent tag with nothing left to remove, as in "/../a", is an error;
		                // the catch below rethrows it through Util.wrap.
		                throw new Exception(
		                  "Too many '" + parentDirTag + "' encountered in path: " + '\'' + path + '\'');
		              }

		              s.pop();
		            }
		            else {
		              s.push(token);
		            }
		          }
		        }
		        else if (token.length() > 0) {
		          s.push(token);
		        }

		      }

		      // Stack is a Vector, so get(i) walks from the bottom and yields the tokens root
		      // first.
		      for (int i = 0; i < s.size(); i++) {
		        String x = (String)s.get(i);
		        if (i > 0) {
		          sb.append(separator);
		        }
		        sb.append(x);
		      }

		      if (path.endsWith(separator)) {
		        sb.append(separator);
		      }
		      resultPath = sb.toString();
		    }
		    return resultPath;
		  } catch (Throwable thrown) {
		    throw Util.wrap(thrown);
		  }
	  }

	  /**
	   * Closes the source, ignoring a failure to close.
	   */
	  public static void release(Closeable source) {
		    try {
		      source.close();
		    } catch (IOException e) {
		    }
	  }
}
