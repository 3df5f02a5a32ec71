/*
 * Lets the user pick a book and a chapter with two spinners and returns them to the caller. The
 * book spinner lists BooksList.books ids 1 to count(), so spinner position p maps to book id p+1.
 * Selecting a book records its id and rebuilds the chapter spinner from that book's chapter count.
 * The chapter listener records position+1. onGo returns bookId and chapterId with result code 1
 * and finishes.
 */
package com.meldalix.enbible;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class BooksView extends Activity
{
	private int m_selectedBookId;
	private int m_selectedChapterId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.books);
        
        // Fallback values. onBookSelected below overwrites the book, and the chapter stays 1 until
        // the chapter listener fires.
        m_selectedBookId = 1;
        m_selectedChapterId = 1;
        
        Spinner sb = findViewById(R.id.spinnerBooks);
        
        ArrayAdapter<String> adapterB = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        BooksList books = BooksList.books;
        
	    for (int i = 1; i <= books.count(); i++)
	    {
            adapterB.add(books.get(i).name);
	    }
	    
	    sb.setAdapter(adapterB);
	    
	    // Config.book is a 1-based id and the spinner is 0-based. Book 5 selects position 4, and
	    // an id beyond the list falls back to the first book.
	    int selectIdx = Config.book - 1;
	    if (selectIdx >= books.count())
	    	selectIdx = 0;
	    sb.setSelection(selectIdx);
        
	    sb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				onBookSelected(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
        });
	    
	    // Called directly so the chapter spinner is filled before the user touches anything.
	    onBookSelected(Config.book);
    }

	public void onGo(View view)
	{
		Intent data = new Intent();
		data.putExtra("bookId", m_selectedBookId);
		data.putExtra("chapterId", m_selectedChapterId);
		// Result code 1 equals ChapterView.CHOOSE_CHAPTER, the case ChapterView's onActivityResult
		// matches to load a chapter.
		setResult(1, data);
		finish();
	}
	
	private void onBookSelected(int bookId)
	{
		m_selectedBookId = bookId;
		
		Spinner sc = findViewById(R.id.spinnerChapters);
        
        ArrayAdapter<String> adapterC = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        String msg = (String) getResources().getText(R.string.str_chapterspin);
        
        BookInfo bookInfo = BooksList.books.get(bookId);
        
        for (int i = 1; i <= bookInfo.chaptersCount; i++)
        {
        	// The str_chapterspin text has %1 replaced by the chapter number. A template such as
        	// "Chapter %1" gives "Chapter 3".
        	adapterC.add(msg.replace("%1", Integer.toString(i)));
        }
        
        sc.setAdapter(adapterC);
        
        // Keeps the saved chapter when the newly chosen book has that many chapters, otherwise
        // selects the first. For example, Config.chapter 40 on a 31-chapter book selects chapter
        // 1.
        int selectIdx = Config.chapter - 1;
        if (selectIdx >= bookInfo.chaptersCount)
        	selectIdx = 0;
        sc.setSelection(selectIdx);
        
        sc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				m_selectedChapterId = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
        });
	}
}
