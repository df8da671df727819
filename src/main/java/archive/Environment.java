/*
 * Getters for the current session, settings, namespace, user, host and handler class.
 */
package archive;

public interface Environment
{
	ArchiveItem getSession();
	OutputSink getSettings();
	MetaInputStream getNamespace();
	String getUser();
	String getHost();
	Class getHandlerClass();
}
