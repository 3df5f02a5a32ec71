/*
 * Holds the books of the active package in a shared static instance, which loadBooksInfo fills
 * from that package's books.xml. The whole file is read into one string and parsed with a
 * BooksXmlContentHandler that is given the list. Entries arrive through add, which stores each
 * book at the index equal to its id. Read or parse errors are swallowed, so the list may end up
 * empty or partly filled.
 */
package com.meldalix.enbible;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class BooksList
{
	// singleton
	public static BooksList books = new BooksList();

	// members
	private String m_packageName;
	private String m_packagePath;
	private ArrayList<BookInfo> m_books;
	
	// constructor
	public BooksList()
	{
		m_packageName = "";
		m_packagePath = "";
		
		m_books = new ArrayList<BookInfo>();
	}
	
	public String getPackageName() 
	{
		return m_packageName;
	}
	
	public String getPackagePath() 
	{
		return m_packagePath;
	}
	
	public void empty()
	{
		m_books.clear();
		
		m_packageName = "";
		m_packagePath = "";
	}
	
	// the list is indexed by book id so that the id's are stable
	// (books.get(1) == first book, even if some items have been skipped)
	public int count()
	{
		// Counts as if ids start at 1. For example, books with ids 1 to 66 give 67 slots, so this
		// returns 66.
		return m_books.size() - 1;
	}
	
	public void add(BookInfo bookInfo)
	{
		// Pads with nulls up to the id. For example, adding id 3 to an empty list first inserts
		// nulls at 0, 1 and 2. A repeated id replaces the earlier book.
		while (bookInfo.id >= m_books.size())
			m_books.add(null);
		
		m_books.set(bookInfo.id, bookInfo);
	}
	
	public BookInfo get(int id)
	{
		return m_books.get(id);
	}
	
	public void loadBooksInfo(String packageName)
	{
		// Clears the shared instance, which is this object when called as
		// BooksList.books.loadBooksInfo.
		books.empty();
		
		m_packageName = packageName;
		m_packagePath = Tools.getPackagePath(packageName);
		
		// read "books.xml" into a single string
	    String booksFilename = m_packagePath + "books.xml";
		String data = "";
		try
		{
			// The file is decoded as UTF-8 in 10240-character chunks, and each chunk is appended
			// to data.
			InputStreamReader stream = new InputStreamReader(new FileInputStream(booksFilename), "UTF8");
			
			char[] buffer = new char[10240];
			
		    while (true)
		    {
		    	int nRead = stream.read(buffer);
		    	if (-1 == nRead) break;
		    	
		    	String str = new String(buffer, 0, nRead);
		    	data += str;
		    }
		    
		    stream.close();
		}
		catch (IOException e)
		{
		}
		
		BooksXmlContentHandler contentHandler = new BooksXmlContentHandler();
		contentHandler.setBooksList(books);
		
		try
		{
			Xml.parse(data, contentHandler);
		}
		catch (SAXException e)
		{
		}
	}
};
