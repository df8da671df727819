/*
 * Shell command that parses its second argument as an XML document, selects the values at the path
 * given as the first argument, and returns the greatest by Util.compareNumbersOrText. Any failure
 * is wrapped with the CallTracer dump when one exists, and the frame pushed at entry is popped in
 * finally.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

/**
 * Function call: xmax(xpath, doc);
 * Returns the maximum value found at an XML path in a document.
 */
public final class XmaxCommand implements ShellCommand
{
	@Override
	public void printHelp(PrintStream output) 
	{
		output.println("Returns the maximum value given an XML path. E.g. 'xmax <xpath> <doc>'. Returns 'undefined' if no matching values found.");
	}
	
	@Override
	public String execute(Shell sh, String command, String[] parameters, PrintStream output) throws Throwable
	{ 
		CallTracer.push("function", "xmax");
		try
		{
			if(parameters == null || parameters.length != 2)
				throw new Exception("Invalid number of arguments. Expected xmax <path> <doc>");
			
			String path = parameters[0];
			String doc  = parameters[1];
			XmlDoc xmd = new XmlDoc();
			try
			{
				xmd.parse(new StringReader(doc));
			}
			catch(XmlDoc.ExParseError pe)
			{
				pe.setContext("xmax");
				pe.setSource(doc);
				throw pe;
			}
			
			Collection<String> values = xmd.getRoot().selectValues(path);
			// Only a null result yields "undefined"; an empty collection leaves max null, which is
			// returned as is.
			if (values == null)
				return "undefined";
			
			String max = null;
			for (String value : values)
			{
				if (max == null)
				{
					max = value;
				}
				else if (Util.compareNumbersOrText(value, max) > 0)
				{
					max = value;
				}
			}
			return max;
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
