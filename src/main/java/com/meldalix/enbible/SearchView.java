/*
 * Reads the search text and range, shows a cancelable progress dialog and starts a SearchThread
 * that reports to m_searchHandler. When the thread's message arrives, the handler closes the
 * dialog and opens SearchResultsView; a result code of 1 from it is passed on with its data and
 * this screen finishes.
 */
package com.meldalix.enbible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Takes a text and a range, searches behind a progress dialog and shows SearchResultsView. A
 * tapped verse is handed back to the caller with result code 1.
 */
public class SearchView extends Activity
{
	/**
	 * Request code for the results screen; onActivityResult checks only the result code.
	 */
	public final static int SHOW_RESULTS = 1;
	
	ProgressDialog m_wheelDialog = null;
	/**
	 * Kept so the dialog's cancel listener can reach the running search.
	 */
	SearchThread m_searchThread = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        
        Spinner sr = findViewById(R.id.searchRange);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Position 0 is all books, position p is book p.
        adapter.add((String) getResources().getText(R.string.search_all));
        for (int i = 1; i <= BooksList.books.count(); i++)
        	adapter.add(BooksList.books.get(i).name);
        
        sr.setAdapter(adapter);
    }
    
    public void onSearch(View view)
    {
    	String text = ((EditText)findViewById(R.id.searchText)).getText().toString();
    	// An empty text returns before any dialog or thread starts.
    	if (text.equals(""))
    		return;
    	
    	// The position is used directly as the book id, so position 0 makes SearchThread search
    	// books 1 to count.
    	int bookId = ((Spinner)findViewById(R.id.searchRange)).getSelectedItemPosition();
    	
    	String msg = (String) getResources().getText(R.string.str_searching);
    	// Cancelling only sets the thread's flag; the thread still sends its message, so the
    	// results screen opens showing the cancelled row.
    	m_wheelDialog = ProgressDialog.show(this, "", msg, true, true, new DialogInterface.OnCancelListener()
    	{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				m_searchThread.cancelSearch();
			}
    	});
    	m_searchThread = SearchThread.search(this, text, bookId, m_searchHandler);
    }
    
    final Handler m_searchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            m_wheelDialog.dismiss();
            m_wheelDialog = null;
            
            Intent intent = new Intent(SearchView.this, SearchResultsView.class);
            startActivityForResult(intent, SHOW_RESULTS);
        }
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other code, such as going back, keeps this screen open for another search.
		if (1 == resultCode)
		{
			setResult(1, data);
			finish();
		}
	}
}
