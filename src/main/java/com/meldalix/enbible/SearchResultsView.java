/*
 * Lists the hits in the static SearchThread.results as inflated rows in a vertical layout and
 * returns a tapped hit to the caller. Each row shows the book name and chapter as its header and
 * the verse text below. Rows with a nonzero verse id get a click listener and store their view in
 * the item, so searchVerse can map a tapped view back to its hit by identity. onSelectVerse
 * returns bookId, chapterId and verseId with result code 1, then finishes.
 */
package com.meldalix.enbible;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchResultsView extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        
	    // setup search results
        LinearLayout table = findViewById(R.id.resultsLayout);
        
	    for (int i = 0; i < SearchThread.results.size(); i++)
	    {
	    	SearchResultItem item = SearchThread.results.get(i);
	    	BookInfo bookInfo = BooksList.books.get(item.m_bookId);

	    	// header text
	        String header = bookInfo.name + " " + item.m_chapterId;
	        
	        // A verse id of 0 marks a row without a verse position. Its header is blank and it
	        // gets no click handler.
	        if (0 == item.m_verseId)
	        	header = "";
	        
        	LinearLayout view = new LinearLayout(this);
        	view.setOrientation(LinearLayout.VERTICAL);
        
	        LayoutInflater inflater = LayoutInflater.from(this);
	        inflater.inflate(R.layout.search_result_row, view, true);
	        
	        // header
	        TextView headerView = view.findViewById(R.id.searchResultHeader);
	        // The header passes through Html.fromHtml, so markup in a book name is rendered rather
	        // than shown.
	        headerView.setText(Html.fromHtml(header));
	        
	        // verse text
	        TextView textView = view.findViewById(R.id.searchResultText);
	        textView.setText(item.m_verse);
	        
	        // setup handler
    		View.OnClickListener listener = new View.OnClickListener()
    	    {
    	    	@Override
    	    	public void onClick(View v)
    	    	{
    	    		onSelectVerse(v);
    	    	}
    	    };
    	    
    	    // setup verse text handler
    	    if (0 != item.m_verseId)
    	    {
	    	    view.setOnClickListener(listener);
	    	    
	    	    item.m_view = view;
    	    }
	        
	        table.addView(view);
	    }
    }
    
    public void onSelectVerse(View view)
    {
    	SearchResultItem item = searchVerse(view);
    	
    	if (item != null)
    	{
    		Intent data = new Intent();
    		data.putExtra("bookId", item.m_bookId);
    		data.putExtra("chapterId", item.m_chapterId);
    		data.putExtra("verseId", item.m_verseId);
    		// Result code 1 matches ChapterView.CHOOSE_CHAPTER.
    		setResult(1, data);
    		finish();
    	}
    }
    
    private SearchResultItem searchVerse(View view)
    {
    	for (int i = 0; i < SearchThread.results.size(); i++)
	    {
	    	SearchResultItem item = SearchThread.results.get(i);
	    	
	    	// Compares references. Rows with verse id 0 keep a null m_view, so a tapped view never
	    	// matches them.
	    	if (item.m_view == view)
	    		return item;
	    }
    	
    	return null;
    }
}
