/*
 * One search hit: its verse position, its text, and the row view used to match a tap.
 */
package com.meldalix.enbible;

import android.view.View;

public class SearchResultItem
{
	int 	m_bookId;
	int 	m_chapterId;
	int 	m_verseId;
	String 	m_verse;
	View 	m_view;
	
	SearchResultItem()
	{
		m_bookId = 1;
		m_chapterId = 1;
		m_verseId = 1;
		m_verse = "";
		m_view = null;
	}
};
