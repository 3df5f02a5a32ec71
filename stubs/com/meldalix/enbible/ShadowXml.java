/*
 * Host stand-in, not app code: a Robolectric shadow of android.util.Xml. Robolectric has no native
 * Expat parser, which Xml.parse(String, ContentHandler) calls, so this hands the text to the JDK's
 * SAX parser, namespace-aware as Android's is. robolectric.properties names it.
 */
package com.meldalix.enbible;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml
{
	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(new StringReader(xml)));
		}
		catch (IOException | ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}
}
