/*
 * Declares calls that run a service on a server target for one item or a list of items, writing to
 * an output sink and returning an XML element.
 */
package archive;

import java.util.List;

public abstract interface Connection
{
	
	public abstract XmlElement execute(ServerTarget origin, String service,
			String stream, ArchiveItem item,
			OutputSink outputs, ExecRequest request);
	
  public abstract XmlElement executeService(ServerTarget origin, String service,
			String stream, List items,
			OutputSink outputs, ExecRequest request);

}
