package com.meldalix.enbible;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, not a test: launches ChapterView with external storage mounted, as a phone
 * with an SD card has it, lets the bundled package unpack and prints the chapter the reader shows.
 * Run it with: mvn -q test -Dtest=ReaderStart
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart
{
	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String page = ChapterViewTest.page(ChapterViewTest.startReader());
		System.out.println(page.replaceAll("</h\\d>|<br />", "\n").replaceAll("<[^>]*>", ""));
	}
}
