package com.meldalix.enbible;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Searches the active package for a text on a worker thread, ignoring case. The hits are left in
 * results, and the Handler gets an empty message when the search is done or cancelled.
 */
public class SearchThread extends Thread
{
	public static ArrayList<SearchResultItem> results = new ArrayList<SearchResultItem>();
	
	private String m_text;
	// 0 searches all books
	private int m_bookId;
	private String m_noResults;
	private String m_searchCancelled;
	private Handler m_handler;
	private volatile boolean m_cancelled = false;
	
	public static SearchThread search(Context context, String text, int bookId, Handler handler)
	{
		// run in a separate thread so that it does not lock the GUI
		SearchThread thread = new SearchThread();
		
		thread.m_text = text.toLowerCase();
		thread.m_bookId = bookId;
		thread.m_noResults = (String) context.getResources().getText(R.string.str_no_results);
		thread.m_searchCancelled = (String) context.getResources().getText(R.string.str_search_cancelled);
		thread.m_handler = handler;
		
		thread.start();
		return thread;
	}
	
	public void cancelSearch()
	{
		m_cancelled = true;
	}
	
	@Override
	public void run()
	{
		ArrayList<SearchResultItem> found = new ArrayList<SearchResultItem>();
		
		int firstBook = m_bookId;
		int lastBook = m_bookId;
		if (0 == m_bookId)
		{
			firstBook = 1;
			lastBook = BooksList.books.count();
		}
		
		for (int bookId = firstBook; bookId <= lastBook && !m_cancelled; bookId++)
		{
			int chaptersCount = BooksList.books.get(bookId).chaptersCount;
			for (int chapterId = 1; chapterId <= chaptersCount && !m_cancelled; chapterId++)
			{
				String[] verses = Tools.loadChapterText(bookId, chapterId).split("\n");
				for (int i = 0; i < verses.length; i++)
				{
					if (verses[i].toLowerCase().contains(m_text))
						found.add(newItem(bookId, chapterId, i + 1, verses[i]));
				}
			}
		}
		
		// a row with verse id 0 only tells what happened
		if (m_cancelled)
			found.add(newItem(1, 1, 0, m_searchCancelled));
		else if (found.isEmpty())
			found.add(newItem(1, 1, 0, m_noResults));
		
		results = found;
		m_handler.sendEmptyMessage(0);
	}
	
	private static SearchResultItem newItem(int bookId, int chapterId, int verseId, String verse)
	{
		SearchResultItem item = new SearchResultItem();
		item.m_bookId = bookId;
		item.m_chapterId = chapterId;
		item.m_verseId = verseId;
		item.m_verse = verse;
		return item;
	}
}
