/*
 * Empty type that ProtocolRegistry stores as the value for each protocol.
 */
package archive;

public class ProtocolHandler {
    
}
