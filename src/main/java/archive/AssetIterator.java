package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * An instance of this class provides an iterative approach to traversing the contents of an {@link Entry}.
 *
 */
public final class AssetIterator implements AssetSelection, PerfTask, Cloneable
{
    String namespace;
    private long version;
    private long nextCursor;
    private long countCache;
    private long sumCache;
    private int position;
    private List items;
    ServerConnection connection;
    private List seen;
    private List pendingNamespaces;
    TreeMap cache;

    /**
     * Create an iterator over the assets in the namespace of the given entry. Nothing is fetched until the iterator is attached to a
     * connection.
     *
     * @param root An Entry representing a namespace.
     */
    public AssetIterator(Entry root) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        this (root, null);
    }

    private AssetIterator(Entry root, ServerConnection scon) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // The root entry's key is the namespace that is queried.
        this.namespace = root.key;
        this.countCache = -1;
        this.sumCache = -1;
        this.items = null;
        this.seen = new ArrayList();
        this.cache = new TreeMap();
        this.connection = scon;

        // Server cursor indexes start at 1.
        this.nextCursor = 1;
        this.version = nextCursor;
        this.position = 0;
        if (this.connection != null)
        {
            this.fetchPage();
        }
    }

    /**
     * Obtain the content object at position <tt>i</tt> (relative to the next object). Will fetch new pages if required, which
     * resets the current position. Indexing is 0-based.
     *
     * @param i Position to access a asset from, 0-based, relative to the next object.
     * @return The object at position <tt>i</tt> from next or null if no such item.
     */
    @Override
    public Entry get(int i) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // version is the index the current page starts at, so p is reduced by the number of items
        // skipped on each page change.
        int p = this.position + i;
        while (items == null || p >= items.size())
        {
            // can not advance any more. This means no content
            if (this.nextCursor == -1)
                return null;
            p = p - ((int) (this.nextCursor - this.version));
            this.version = this.nextCursor;
            fetchPage();
            this.position = 0;
        }
        return (Entry) items.get(p);
    }

    /*
     * Moves on to the pending child namespaces once the current one is exhausted.
     */
    @Override
    public boolean hasMore() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        while (true)
        {
            if (Util.isEmpty(items))
            {
                if (Util.isEmpty(pendingNamespaces))
                {
                    return false;
                }
                // Moving to a new namespace; its query starts from index 1.
                this.namespace = (String) pendingNamespaces.remove(0);
                this.version = 1;
                fetchPage();
                continue;
            }
            for (int i = position; i < items.size(); i++)
            {
                // seen holds item indexes, and it is cleared on every page fetch.
                if (!seen.contains(i))
                {
                    return true;
                }
            }
            if (nextCursor != -1)
            {
                return true;
            }
            else
            {
                if (!Util.isEmpty(pendingNamespaces))
                {
                    this.namespace = (String) pendingNamespaces.get(0);
                    this.pendingNamespaces.remove(0);
                    // A new namespace starts its query from index 1.
                    this.version = 1;
                }
                else
                {
                    return false;
                }
                fetchPage();
            }
        }
    }

    @Override
    public Entry current() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // get a new batch
        while (items == null || position >= items.size())
        {
            if (nextCursor == -1)
                return null;
            version = nextCursor;
            fetchPage();
        }
        return (Entry) items.get(position++);
    }

    /**
     * Fetches the page of assets at the current cursor position and queues the child namespaces of the current namespace.
     */
    private void fetchPage() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // Clears the page state first; if the query returns null, items stays null.
        this.items = null;
        this.position = 0;
        this.seen.clear();

        // Long.MAX_VALUE marks the end, so only child namespaces are listed.
        if (this.version < Long.MAX_VALUE)
        {
            XmlSource xml = new XmlSource();
            xml.writeElementText("where", null, "namespace='" + Util.escape(namespace) + "'");
            xml.writeLong("idx", version);
            xml.writeElementText("action", null, "get-meta");

            // Execute
            XmlElement xe = connection.execute((ServerTarget) null, "asset.query", xml.toText());

            if (xe == null)
            {
                // No asset here.
                nextCursor = -1;
                return;
            }

            // -1 when the reply has no next cursor, meaning this is the last page.
            nextCursor = xe.selectLongOr("cursor/next", -1);

            List assetElementList = xe.selectElements("asset");
            // With no assets, the namespace itself becomes the only entry, named by its last path
            // segment, as in "a/b" giving "b".
            if (assetElementList == null)
            {
                // Use the last part of the namespace as the entry name
                String[] parts = namespace.split("/");
                Entry item = new Entry(parts[parts.length - 1], true);
                item.key = namespace;

                items = Util.append(items, item);
            }
            else
            {
                items = TextUtil.map(assetElementList, new AssetNodeMapper(this));
            }
        }
        else
        {
            nextCursor = -1;
        }

        // Child namespaces are listed once, with the last page.
        if (nextCursor != -1)
            return;

        // Now, are there any child namespaces?
        XmlSource xml = new XmlSource();
        xml.writeElementText("namespace", null, namespace);
        XmlElement reply = connection.execute((ServerTarget) null, "asset.namespace.list", xml.toText());

        if (reply != null)
        {
            List newList = null;
            XmlElement c = reply.selectElement("namespace", false);
            if (c != null)
            {
                if (c.hasChildren())
                {
                    newList = c.selectElements("namespace");
                }
            }

            if (newList != null)
            {
                // Children are queued after existing ones, so namespaces are visited breadth
                // first.
                pendingNamespaces = Util.combine(pendingNamespaces,
                                                     TextUtil.map(newList, new AssetPathMapper(this)));
            }
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares items, the seen list, the cache and the connection with the
        // original.
        return super.clone();
    }

    @Override
    public long getCount()
    {
        // Counts the assets in the namespace and below it once; a null reply is cached as 0.
        if (countCache < 0)
        {
            XmlSource xml = new XmlSource();
            xml.writeElementText("where", null, "namespace>='" + Util.escape(namespace) + "'");
            xml.writeElementText("action", null, "count");

            // Execute
            XmlElement re = connection.execute((ServerTarget) null, "asset.query", xml.toText());
            if (re == null)
            {
                countCache = 0;
            }
            else
            {
                countCache = re.selectLongOr("value", 0);
            }
        }
        return countCache;

    }

    @Override
    public long getSize()
    {
        // Sums content/size over the same assets once; a null reply is cached as 0.
        if (sumCache < 0)
        {
            XmlSource xml = new XmlSource();
            xml.writeElementText("where", null, "namespace>='" + Util.escape(namespace) + "'");
            xml.writeElementText("action", null, "sum");
            xml.writeElementText("xpath", null, "content/size");

            // Execute
            XmlElement re = connection.execute((ServerTarget) null, "asset.query", xml.toText());
            if (re == null)
            {
                sumCache = 0;
            }
            else
            {
                sumCache = re.selectLongOr("value", 0);
            }
        }
        return sumCache;
    }

    @Override
    public Object invoke(ServerConnection connection) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // Binding is one-time; later calls return false and leave the first connection in place.
        if (this.connection == null)
        {
            this.connection = connection;
            fetchPage();
            return true;
        }
        // Otherwise - its already attached to a server connection so cannot use this object with another connection
        return false;
    }

}
