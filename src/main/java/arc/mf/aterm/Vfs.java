/*
 * Tracks a current namespace and collection on a server connection, much like a working directory.
 * Each setter resolves a relative name against the current state, normalizes it, and asks the
 * server whether the target exists. The setter commits the new value only after that confirmation,
 * so a thrown failure leaves the earlier state in place. getPath joins the two parts into one path
 * and returns null while no collection is selected.
 */
package arc.mf.aterm;

import archive.Connection;
import archive.OutputSink;
import archive.PathUtil;
import archive.ServerTarget;
import archive.XmlSource;
import archive.Util;
import archive.WriterPool;
import archive.XmlElement;
import archive.ArchiveItem;
import archive.ExecRequest;

public final class Vfs {

    public final Connection connection;
    /**
     * Starts at "/"; setNamespace replaces it only with a normalized path the server has
     * confirmed.
     */
    public String namespace;
    /**
     * null means no collection is selected; getPath then returns null.
     */
    public String collection;

    public Vfs(Connection connection) {
        namespace = "/";
        collection = null;
        this.connection = connection;
    }

    public final void setNamespace(String namespace) throws Throwable {
        // A relative name is appended to the current namespace, so b under /a becomes /a/b before
        // normalizing.
        if (!namespace.startsWith("/")) {
            namespace = this.namespace + "/" + namespace;
        }
        final String ns = PathUtil.normalizePath(namespace, "/", ".", "..");
        // The writer goes back to the pool in the finally block even when execute or the existence
        // check throws.
        XmlSource w = WriterPool.acquire();
        try {
            w.addElement("namespace", null, ns);
            XmlElement result = connection.execute((ServerTarget) null,
                    "asset.namespace.exists", w.toText(), (ArchiveItem) null,
                    (OutputSink) null, (ExecRequest) null);
            boolean exists = result.selectBoolean("exists");
            if (!exists) {
                throw new Exception("The namespace '" + ns
                        + "' does not exist");
            }
            // Assigned only after the server confirms the namespace, so a failed call keeps the
            // old value.
            this.namespace = ns;
        } finally {
            WriterPool.release(w);
        }
    }

    public final String getPath() {
        if (collection == null) {
            return null;
        }
        // Avoids doubled separators: "/" with c gives /c, /a with /c gives /a/c, and /a with c
        // also gives /a/c.
        if (namespace.equals("/") || collection.startsWith("/")) {
            return namespace + collection;
        } else {
            return namespace + "/" + collection;
        }
    }

    public final void setCollection(String collection) throws Throwable {
        // null or "/" clears the selection without contacting the server.
        if (collection == null || collection.equals("/")) {
            this.collection = null;
            return;
        }
        // A relative name extends the current collection. When none is selected, it is kept as a
        // root collection under the namespace.
        if (this.collection != null && !collection.startsWith("/")) {
            collection = this.collection + "/" + collection;
        }
        final String c = PathUtil.normalizePath(collection, "/", ".", "..");
        // An empty normalized result also clears the selection, with no server call.
        if (Util.isEmpty(c)) {
            this.collection = null;
            return;
        }
        XmlSource w = WriterPool.acquire();
        try {
            String ns = null;
            // namespace is a public field and may have been set to null; the path is then the
            // collection alone.
            if (namespace != null) {
                ns = namespace;
            }
            String path;
            if (ns == null) {
                path = c;
            } else if (c.startsWith("/")) {
                // "/" with /x or x gives /x; /a with /x or x gives /a/x.
                path = ns.equals("/") ? c : ns + c;
            } else {
                path = ns.equals("/") ? ns + c : ns + "/" + c;
            }
            w.addElement("id", null, "path=" + path);
            XmlElement result = connection.execute((ServerTarget) null,
                    "asset.exists", w.toText(), (ArchiveItem) null,
                    (OutputSink) null, (ExecRequest) null);
            boolean exists = result.selectBoolean("exists");
            if (!exists) {
                // The message depends on whether a collection was selected before this call, that
                // is, whether the lookup was at root level.
                if (this.collection == null) {
                    throw new Exception("The (root) collection '" + c
                            + "' does not exist (within namespace " + namespace
                            + ")");
                } else {
                    throw new Exception("The collection '" + c
                            + "' does not exist");
                }
            }
            this.collection = c;
        } finally {
            WriterPool.release(w);
        }
    }

    public enum Show {

            NAMESPACES, NAMESPACES_AND_ASSETS, ASSETS, ROOT_COLLECTIONS, COLLECTIONS;

        }
}
