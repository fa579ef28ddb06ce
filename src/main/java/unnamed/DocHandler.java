/*
 * Parser callbacks for document start and end, element start (with an attribute table) and end,
 * and text; each may throw.
 */
package unnamed;

import java.util.Hashtable;

interface DocHandler
{
	public void startElement(String name, Hashtable atts) throws Exception;
	
	public void endElement(String name) throws Exception;

	public void startDocument() throws Exception;

	public void endDocument() throws Exception;
	
	public void text(String text) throws Exception;
	
}
