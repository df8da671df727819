/*
 * Shell command that parses the first argument as an XML document, then parses each later argument
 * in order and appends the children of its root to the first document's root, returning the merged
 * document as a string. Parse errors are tagged with the command name and the failing source text;
 * any failure is wrapped with the CallTracer dump when one exists, and the frame is popped in
 * finally.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Function call: xmerge(doc1, doc2, ..);
 * Merges the contents of two or more XML documents into the first one.
 */
public final class XmergeCommand implements ShellCommand
{
	@Override
	public void printHelp(PrintStream output) 
	{
		output.println("Combines (merges) the output of two or more XML documents. E.g. 'xmerge <doc 1> <doc 2> [..<doc N>]'");
	}
	
	@Override
	public String execute(Shell sh, String command, String[] parameters, PrintStream output) throws Exception
	{ 
		CallTracer.push("function", "xmerge");
		try
		{
			if(parameters == null || parameters.length < 2)
				throw new Exception("Invalid number of arguments. Expected xmerge <doc 1> <doc 2> [..<doc N>]");
	
			String xmlDoc1 = parameters[0];
			XmlDoc mergedDoc = new XmlDoc();
			
			try
			{
				mergedDoc.parse(new StringReader(xmlDoc1));
			}
			catch(XmlDoc.ExParseError pe)
			{
				pe.setContext("xmerge");
				pe.setSource(xmlDoc1);
				throw pe;
			}
			
			for(int i = 1; i < parameters.length; i++)
			{
				String xmlDocSub = parameters[i];
				XmlDoc doc = new XmlDoc();
				
				try
				{
					doc.parse(new StringReader(xmlDocSub));
				}
				catch(XmlDoc.ExParseError pe)
				{
					pe.setContext("xmerge");
					pe.setSource(xmlDocSub);
					throw pe;
				}
				
				// Only the children move across; the root element of each later document is
				// dropped.
				mergedDoc.getRoot().appendChildrenOf(doc.getRoot());
			}
			
			return mergedDoc.toString();
		}
		catch(Throwable t)
		{
			String frame = CallTracer.dump();
			if(frame != null) 
				throw new Exception(frame, t);
			throw t;
		}
		finally
		{
			CallTracer.pop();
		}
	}
}
