package archive;

import java.io.IOException;

/**
 * An output sink that is given the reply's result element with each output.
 */
public interface StreamCallback extends OutputSink {
	void write(XmlElement response, MetaInputStream data) throws IOException;
}
