/*
 * Robolectric tests of ChapterView: first start unpacking the bundled KJV package behind a
 * progress dialog, resuming the saved chapter, prev and next across books, the books chooser round
 * trip, the about screen, exit, the no-SD-card and failed-unpack alerts, and falling back to the
 * bundled package. Before each test, newPhone mounts storage, empties the shared BooksList and
 * deletes the external files folder, so every test starts unpacked. The static helpers
 * startReader, assertPosition and page are also used by SearchTest and ReaderStart.
 */
package com.meldalix.enbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChapterViewTest
{
	@Before
	public void newPhone()
	{
		newPhoneWithSdCard();
	}
	
	static void newPhoneWithSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BooksList.books.empty();
		// the host keeps external storage from one test to the next: start as a new phone
		delete(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
	}
	
	/**
	 * Depth first: listFiles gives null for a plain file or a missing path, which ends the
	 * recursion, and a folder is deleted only after its children because it must be empty.
	 */
	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
	
	/** Starts the reader and waits until a package unpacking on the worker has been activated. */
	static ChapterView startReader() throws InterruptedException
	{
		// setup() runs create through resume; while the worker unpacks, the loop sleeps and idles
		// the main looper so the posted completion can run and clear m_wheelDialog. If no
		// unpacking starts, the field is already null and the loop is skipped.
		ChapterView reader = Robolectric.buildActivity(ChapterView.class).setup().get();
		while (reader.m_wheelDialog != null)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reader;
	}
	
	/** The saved position, which the reader sets as it loads a chapter. */
	static void assertPosition(int book, int chapter)
	{
		assertEquals(book, Config.book);
		assertEquals(chapter, Config.chapter);
	}
	
	static String page(ChapterView reader)
	{
		return shadowOf(reader.mWebView).getLastLoadData().data;
	}
	
	@Test
	public void firstStartUnpacksAndShowsFirstChapter() throws Exception
	{
		ChapterView reader = startReader();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Preparing package KJV…", shadowOf(progress).getMessage());
		// The dialog was dismissed once unpacking finished.
		assertFalse(progress.isShowing());
		assertTrue(new File(Tools.getPackagePath("KJV") + "books.xml").exists());
		String page = page(reader);
		// Only a book's first chapter shows the long name and description under the name; later
		// chapters show just the name.
		assertTrue(page.contains("<h1>Ruth</h1><h2>The Book of Ruth</h2><h3>Ruth the Moabitess"));
		assertTrue(page.contains("1 Now it came to pass in the days when the judges ruled"));
		assertTrue(page.contains("<br />22 So Naomi returned"));
	}
	
	@Test
	public void secondStartResumesSavedChapterWithoutUnpacking() throws Exception
	{
		// Moves to Ruth chapter 2, which is saved as the position.
		startReader().onNextChapter(null);
		int shownDialogs = ShadowDialog.getShownDialogs().size();
		
		ChapterView reader = Robolectric.buildActivity(ChapterView.class).setup().get();
		// An unchanged dialog count proves the second start did not unpack again.
		assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
		String page = page(reader);
		assertTrue(page.contains("<h1>Ruth</h1>1 And Naomi had a kinsman of her husband's"));
	}
	
	@Test
	public void prevAndNextCrossBooksAndStopAtTheEnds() throws Exception
	{
		ChapterView reader = startReader();
		// the reader's buttons, left to right: previous, books, next
		ViewGroup buttons = (ViewGroup) ((ViewGroup) reader.mWebView.getParent()).getChildAt(1);
		View prev = buttons.getChildAt(0);
		View next = buttons.getChildAt(2);
		// Previous on book 1 chapter 1 must stay there.
		prev.performClick();
		assertPosition(1, 1);
		
		// Three clicks walk Ruth's chapters 2 to 4 and the fourth crosses into book 2.
		for (int i = 0; i < 4; i++)
			next.performClick();
		assertPosition(2, 1);
		assertTrue(page(reader).contains("<h1>Jonah</h1><h2>The Book of Jonah</h2>"));
		
		prev.performClick();
		assertPosition(1, 4);
		
		// Jonah's four chapters take four clicks and the fifth reaches book 3; the sixth presses
		// against the end and must leave the position at 3,1.
		for (int i = 0; i < 6; i++)
			next.performClick();
		assertPosition(3, 1);
		assertTrue(page(reader).contains("25 To the only wise God our Saviour"));
	}
	
	@Test
	public void chapterChosenInBooksViewIsShown() throws Exception
	{
		ChapterView reader = startReader();
		reader.onNextChapter(null);
		shadowOf(reader).clickMenuItem(R.id.books);
		IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(BooksView.class.getName(), started.intent.getComponent().getClassName());
		
		BooksView booksView = Robolectric.buildActivity(BooksView.class, started.intent).setup().get();
		Spinner books = booksView.findViewById(R.id.spinnerBooks);
		Spinner chapters = booksView.findViewById(R.id.spinnerChapters);
		// Book spinner position 0 is book 1, and the chapter spinner starts on the reader's
		// current chapter.
		assertEquals(0, books.getSelectedItemPosition());
		assertEquals("Chapter 2", chapters.getSelectedItem());
		
		// Position 1 is book 2, Jonah, with four chapters; chapter position 2 is chapter 3, hence
		// the expected 2,3.
		books.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, chapters.getCount());
		chapters.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		booksView.onGo(null);
		// onGo reports the choice with result code 1, which the reader acts on when it receives
		// it.
		assertEquals(1, shadowOf(booksView).getResultCode());
		
		shadowOf(reader).receiveResult(started.intent, 1, shadowOf(booksView).getResultIntent());
		assertPosition(2, 3);
		assertTrue(page(reader).contains("<h1>Jonah</h1>1 And the word of the LORD came unto Jonah the second time"));
	}
	
	@Test
	public void aboutShowsTheInstalledVersionAndOpensTheMarketSearch() throws Exception
	{
		ChapterView reader = startReader();
		shadowOf(reader).clickMenuItem(R.id.about);
		AboutView about = Robolectric.buildActivity(AboutView.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		
		// The about screen unpacks about.html and icon.png into this folder and replaces the
		// version placeholder with the installed version name.
		String dir = Tools.getExternalStoragePath() + "about" + File.separator;
		String text = Tools.loadStringFile(dir + "about.html");
		assertTrue(text.contains("Version 1.0<"));
		assertFalse(text.contains("[_version_name_]"));
		assertTrue(new File(dir + "icon.png").length() > 0);
		assertEquals("file://" + dir + "about.html", shadowOf(about.mWebView).getLastLoadedUrl());
		
		((ViewGroup) about.mWebView.getParent()).getChildAt(1).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.meldalix.enbible", market.getDataString());
	}
	
	@Test
	public void exitFinishesTheReader() throws Exception
	{
		ChapterView reader = startReader();
		shadowOf(reader).clickMenuItem(R.id.appexit);
		assertTrue(reader.isFinishing());
	}
	
	@Test
	public void withoutSdCardTheAlertsOkClosesTheApp() throws Exception
	{
		// Set before the reader starts, so its storage check sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ChapterView reader = startReader();
		assertFalse(reader.isFinishing());
		
		AlertDialog alert = null;
		// Only an alert that is still showing and has a neutral button counts; the last such
		// dialog is kept.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL) != null)
				alert = (AlertDialog) dialog;
		assertNotNull(alert);
		assertEquals("SD card is not present. This application needs it to operate!", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling lets the click's effects run before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
	}
	
	@Test
	public void failedUnpackIsReportedAndItsOkClosesTheApp() throws Exception
	{
		// a file stands where the package's folder belongs, so its entries cannot be written
		File packages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "packages");
		packages.mkdirs();
		new File(packages, "KJV").createNewFile();
		
		ChapterView reader = startReader();
		// The failure alert is the last dialog shown, and the package name is left empty after the
		// failed unpack.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Package KJV could not be prepared.", shadowOf(alert).getMessage());
		assertEquals("", BooksList.books.getPackageName());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
	}
	
	@Test
	public void missingPackageFallsBackToTheBundledOne() throws Exception
	{
		Config.packageName = "NT";
		// Saves a package name whose folder does not exist; the activity is only created, never
		// set up.
		Config.save(Robolectric.buildActivity(ChapterView.class).get());
		
		ChapterView reader = startReader();
		// The reader switches to the bundled package and writes its name back into Config.
		assertEquals("KJV", BooksList.books.getPackageName());
		assertEquals("KJV", Config.packageName);
		assertTrue(page(reader).contains("<h1>Ruth</h1>"));
	}
}
