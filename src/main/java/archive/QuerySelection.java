/*
 * Pages through the results of an asset.query whose where clause is the given entry's title.
 * invoke must attach the connection first, and it then loads the first page. get and current fetch
 * later pages as they run past the loaded one, following the server's cursor/next until it is -1.
 * Asset elements become Entries through AssetEntryParser, which reads this object's server and
 * pathMap. Count and total content size come from separate, cached queries.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A selection that is based on the outcome of a query.
 * 
 */
public final class QuerySelection implements AssetSelection, PerfTask, Cloneable
{
	private String whereClause;
	
	/**
	 * idx is the cursor position the loaded page was requested at; next is the position the server
	 * gave for the following page, or -1 when there is none.
	 */
	private long idx;
	
	private long next;
	
	/**
	 * -1 marks the cached count and sum as not yet queried.
	 */
	private long cachedCount;
	
	private long cachedSum;
	
	ServerConnection server;
	
	private int offset;
	
	private List<Entry> page;
	
	private List<Long> consumed;
	
	TreeMap pathMap;

	public QuerySelection(Entry item) throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		this(item, null);
	}
	
	private QuerySelection(Entry item, ServerConnection transport) throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		//
		// Variable Initialization
		//
		
		this.offset = 0;
		this.whereClause = item.title;
		this.cachedCount = -1;
		this.cachedSum = -1;
		this.next = 1L;
		this.idx = 1;
		this.page = null;
		this.consumed = new ArrayList<Long>();
		this.pathMap = new TreeMap();
		this.server = null;
		
		//
		// Program Code
		//
		
		if (this.server != null)
		{
			this.fetchPage();
		}
	}

	@Override
	public final Entry get(int selectionIndex) throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		// The index counts from the page start plus offset, and each skipped page subtracts its
		// length, next - idx. E.g. with a page from idx 1 and next 101, get(150) becomes index 50
		// in the page fetched at 101. Running past the last page returns null.
		int i = selectionIndex + offset;
		while (this.page == null || i >= this.page.size())
		{
			if (this.next == -1L)
			{
				return null;
			}
		
			int count = ((int)(this.next-this.idx));
			this.idx = this.next;
			
			this.fetchPage();
			
			i = i - count; 
			this.offset = 0;
		}
		
		return this.page.get(i);
	}

	@Override
	public final boolean hasMore()
	{
		if (Util.isEmpty(this.page))
		{
			return false;
		}
		
		for (int i=this.offset; i < this.page.size(); i++)
		{
			if (!this.consumed.contains(i))
			{
				return true;
			}
		}
		
		if (this.next == -1L)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public final Entry current() throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		while (this.page == null || this.offset >= this.page.size())
		{
			if (this.next == -1L)
			{
				return null;
			}
	
			this.idx = this.next;
			this.fetchPage();
		}
		
		// Sequential read: returns the entry at offset and advances it, loading the next page once
		// this one is used up.
		return this.page.get(this.offset++);
	}
	
	//
	// Utility
	//
	
	private void fetchPage() throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		this.page = null;
		this.offset = 0;
		
		this.consumed.clear();
		// A cursor at Long.MAX_VALUE counts as exhausted and sends no request.
		if (this.idx < Long.MAX_VALUE)
		{
			XmlSource request = new XmlSource();
			request.addArg("where", null, this.whereClause);
			request.addArg("idx", this.idx);
			request.addArg("action", null, "get-meta");
				
			XmlElement response = this.server.execute(null, "asset.query", request.toText());
			
			// A null response ends paging; a response without asset elements leaves page null,
			// with next already updated.
			if (response == null)
			{
				this.next = -1L;
				return;
			}
			
			this.next = response.selectLongOr("cursor/next", -1L);	
			List assets = response.selectElements("asset");
			if (assets == null)
			{
				return;
			}
			
			this.page = TextUtil.map(assets, new AssetEntryParser(this));
		}
		else
		{
			this.next = -1L;
		}
	}
	
	/**
	 * Returns a copy of this selection.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies shallowly, so the clone shares the page list, the consumed list and
		// the connection.
		return super.clone();
	}
	
	@Override
	public final long getCount()
	{
		if (this.cachedCount < 0)
		{
			XmlSource request = new XmlSource();
			request.addArg("where", null, this.whereClause);
			request.addArg("action", null, "count");
	
			XmlElement response = this.server.execute(null, "asset.query", request.toText());
			if (response == null)
			{
				// A null response caches 0, so the count is not requested again.
				this.cachedCount = 0;
			}
			else
			{
				this.cachedCount = response.selectLongOr("value", 0);
			}
		}
		
		return this.cachedCount;
	}
	
	@Override
	public final long getSize()
	{
		// Sums content/size over the query, cached like getCount.
		if (this.cachedSum < 0)
		{
			XmlSource request = new XmlSource();
			request.addArg("where", null, this.whereClause);
			request.addArg("action", null, "sum");
			request.addArg("xpath", null, "content/size");
	
			XmlElement response = this.server.execute(null, "asset.query", request.toText());
			if (response == null)
			{
				this.cachedSum = 0;
			}
			else
			{
				this.cachedSum = response.selectLongOr("value", 0);
			}
		}
		
		return this.cachedSum;
	}
	
	/**
	 * Attaches the connection on the first call and fetches the first page.
	 */
	@Override
	public final Object invoke(ServerConnection transport) throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		// Only the first call attaches a connection and loads a page, returning true; later calls
		// return false and keep the first connection.
		if (this.server == null)
		{
			this.server = transport;
			this.fetchPage();
			return true;
		}
		
		return false;
	}
	
}
