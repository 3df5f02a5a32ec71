package com.meldalix.enbible;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a package's books.xml into a BooksList. Each book is one element:
 * <book id="1" name="Ruth" chapters="4" longName="The Book of Ruth" description="..." />
 */
public class BooksXmlContentHandler extends DefaultHandler
{
	private BooksList m_books = null;
	
	public void setBooksList(BooksList books)
	{
		m_books = books;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (!localName.equals("book"))
			return;
		
		BookInfo bookInfo = new BookInfo();
		bookInfo.id = Integer.parseInt(attributes.getValue("id"));
		bookInfo.name = attributes.getValue("name");
		bookInfo.chaptersCount = Integer.parseInt(attributes.getValue("chapters"));
		bookInfo.longName = attributes.getValue("longName");
		bookInfo.description = attributes.getValue("description");
		
		m_books.add(bookInfo);
	}
}
