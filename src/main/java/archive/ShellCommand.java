package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

public interface ShellCommand extends CommandDoc
{
   String execute(Shell shell, String commandName,
        String[] arguments, PrintStream output)
        throws ConstructMetadata.ConstructMetadataException,
               FileSystemCompiler.ExTerminated,
               ServerClient.ExServer,
               XmlDoc.ExInvalidPathSyntax,
               XmlDocMaker.ExNoRootNode,
               ExSyntaxError,
               XPath.ExInvalid,
               IOException,
               InterruptedException,
               NoSuchAlgorithmException,
               CertificateEncodingException;
}
