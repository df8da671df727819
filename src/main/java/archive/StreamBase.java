package archive;

/**
 * Common base class of LineReader and PrintOutput.
 */
public class StreamBase {
	
}
