/*
 * Tests of the search path from the reader's menu through SearchView and SearchResultsView and
 * back. Before each test a new phone starts the reader and builds the SearchView it launched,
 * keeping both start intents so results can be fed back by hand. The search helper fills the text
 * and range, runs onSearch and returns the rows of the results screen it opens.
 */
package com.meldalix.enbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	private ChapterView reader;
	private IntentForResult searchStarted;
	private SearchView searchView;
	private IntentForResult resultsStarted;
	
	@Before
	public void openSearchFromTheMenu() throws Exception
	{
		ChapterViewTest.newPhoneWithSdCard();
		reader = ChapterViewTest.startReader();
		shadowOf(reader).clickMenuItem(R.id.search);
		searchStarted = shadowOf(reader).getNextStartedActivityForResult();
		searchView = Robolectric.buildActivity(SearchView.class, searchStarted.intent).setup().get();
	}
	
	/** Searches and waits for the results screen that the search opens. */
	private ViewGroup search(String text, int range) throws Exception
	{
		((EditText) searchView.findViewById(R.id.searchText)).setText(text);
		((Spinner) searchView.findViewById(R.id.searchRange)).setSelection(range);
		searchView.onSearch(null);
		// The results screen starts only when the worker's message is handled on the main looper,
		// so the loop sleeps and idles until it appears.
		while ((resultsStarted = shadowOf(searchView).getNextStartedActivityForResult()) == null)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		SearchResultsView results = Robolectric.buildActivity(SearchResultsView.class, resultsStarted.intent).setup().get();
		return results.findViewById(R.id.resultsLayout);
	}
	
	private static String header(ViewGroup row)
	{
		return ((TextView) row.findViewById(R.id.searchResultHeader)).getText().toString();
	}
	
	@Test
	public void tappedHitIsShownInTheReader() throws Exception
	{
		// Matching ignores case, so "lord" also finds "LORD"; all books are searched in order, so
		// Ruth 1 comes first.
		ViewGroup rows = search("lord", 0);
		assertEquals("Ruth 1", header((ViewGroup) rows.getChildAt(0)));
		
		ViewGroup jonah = null;
		// Walking backwards and overwriting keeps the lowest-indexed Jonah 2 row, the first hit in
		// that chapter.
		for (int i = rows.getChildCount() - 1; i >= 0; i--)
			if (header((ViewGroup) rows.getChildAt(i)).equals("Jonah 2"))
				jonah = (ViewGroup) rows.getChildAt(i);
		assertEquals("1 Then Jonah prayed unto the LORD his God out of the fish's belly,",
				((TextView) jonah.findViewById(R.id.searchResultText)).getText().toString());
		jonah.performClick();
		
		// The row's context is the results activity, whose result is read here.
		SearchResultsView results = (SearchResultsView) jonah.getContext();
		// Results are passed down by hand: results screen to SearchView, which forwards code 1 and
		// finishes, then SearchView to the reader, which opens Jonah chapter 2.
		shadowOf(searchView).receiveResult(resultsStarted.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		assertTrue(searchView.isFinishing());
		shadowOf(reader).receiveResult(searchStarted.intent, shadowOf(searchView).getResultCode(), shadowOf(searchView).getResultIntent());
		ChapterViewTest.assertPosition(2, 2);
		assertTrue(ChapterViewTest.page(reader).contains("<h1>Jonah</h1>1 Then Jonah prayed"));
	}
	
	@Test
	public void oneBookRangeFindsOnlyThatBooksVerses() throws Exception
	{
		// Range 3 is book 3; every hit must carry that book id.
		search("LORD", 3);
		assertEquals(6, SearchThread.results.size());
		for (SearchResultItem item : SearchThread.results)
			assertEquals(3, item.m_bookId);
		SearchResultItem first = SearchThread.results.get(0);
		// The verse id is the line index plus one, and the stored verse text begins with its
		// number.
		assertEquals(4, first.m_verseId);
		assertTrue(first.m_verse.startsWith("4 For there are certain men crept in unawares"));
	}
	
	@Test
	public void textThatStandsNowhereGivesOneRowWithoutHeaderOrTap() throws Exception
	{
		// No hit leaves the single verse-id-0 row, which has no header and no tap handler.
		ViewGroup rows = search("Babylon", 0);
		assertEquals(1, rows.getChildCount());
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals("", header(row));
		assertEquals("Nothing found.", ((TextView) row.findViewById(R.id.searchResultText)).getText().toString());
		assertFalse(row.hasOnClickListeners());
	}
	
	@Test
	public void emptyTextStartsNothing() throws Exception
	{
		// onSearch with the text still empty must show no dialog, start no activity and not
		// finish.
		int shownDialogs = ShadowDialog.getShownDialogs().size();
		searchView.onSearch(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(searchView).getNextStartedActivityForResult());
		assertFalse(searchView.isFinishing());
	}
}
