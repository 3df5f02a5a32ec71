/*
 * Main reading screen: renders one chapter of the active package as HTML in a WebView and moves
 * between chapters, books and packages. On start it loads Config, activates the saved package and,
 * once BooksList.books holds a package name, renders the saved position. Activation either reads
 * an existing books.xml or hands a raw zip resource to PackageExporter on a worker thread. That
 * thread's Handler message re-enters activatePackage and opens book 1, chapter 1. Every chapter
 * load stores its position in Config before rendering, so Config.book and Config.chapter track the
 * chapter on screen and drive prev and next.
 */
package com.meldalix.enbible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class ChapterView extends Activity
{
	WebView mWebView;

	ProgressDialog m_wheelDialog = null;

	/**
	 * Request code for picking a chapter. BooksView and SearchResultsView both finish with result
	 * code 1, the same value.
	 */
	public final static int CHOOSE_CHAPTER = 1;
	public final static int CHOOSE_PACKAGE = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Set before checkSdCard and the package calls, which go through Tools.
        Tools.setAndroidContext(this);
        
        checkSdCard();
        
        mWebView = findViewById(R.id.webview);
        WebSettings ws = mWebView.getSettings();
        ws.setBuiltInZoomControls(true);
        // Blank page until a chapter renders, which may wait for package extraction.
        mWebView.loadUrl("about:blank");

        // read last book/chapter
    	Config.load(this);
        
        activatePackage(Config.packageName);
        
        // Skipped while a package is still being extracted. The handler then opens book 1, chapter
        // 1 instead.
        if (BooksList.books.getPackageName() != "")
        	loadChapter(Config.book, Config.chapter);
    }
    
    public void onPrevChapter(View view)
    {
    	int book = Config.book;
    	int chapter = Config.chapter;
    	
    	// Steps back one chapter, crossing into the previous book's last chapter. Book 2 chapter 1
    	// becomes book 1 at its chaptersCount, and book 1 chapter 1 stays at book 1 chapter 1.
    	chapter -= 1;
    	if (chapter < 1)
    	{
    		book -= 1;
    		
    		boolean firstChapter = false;
    		if (book < 1)
    		{
    			book = 1;
    			firstChapter = true;
    		}

    		BookInfo bookInfo = BooksList.books.get(book);
    		chapter = bookInfo.chaptersCount;
    		if (firstChapter) chapter = 1;
    	}
    	
    	loadChapter(book, chapter);
    }
    
    public void onNextChapter(View view)
    {
    	int book = Config.book;
    	int chapter = Config.chapter;
    	
    	// Steps forward, wrapping to chapter 1 of the next book. Past the last book it stays on
    	// that book's final chapter. For example, in a 22-chapter last book, chapter 22 reloads
    	// chapter 22.
    	chapter += 1;
    	BookInfo bookInfo = BooksList.books.get(book);
    	if (chapter > bookInfo.chaptersCount)
    	{
    		chapter = 1;
    		book += 1;
    		if (book > BooksList.books.count())
    		{
    			book = BooksList.books.count();
    			chapter = BooksList.books.get(book).chaptersCount;
    		}
    	}
    	
    	loadChapter(book, chapter);
    }
    
    public void onBooks(View view)
    {
    	selectGuiChapter();
    }

    /**
     * An empty name extracts the bundled KJV resource. Otherwise an existing books.xml is loaded
     * and the name saved to Config. If books.xml is missing, the bundled KJV is extracted whatever
     * name was asked for. Extraction runs on a worker thread, and m_packagePreparationHandler
     * calls back into this method once it has succeeded.
     */
    private void activatePackage(String packageName)
    {
    	checkSdCard();
    	
    	int packageId = 0;
    	
    	if (packageName.equals(""))
    	{
    		packageId = R.raw.kjv;
    		packageName = "KJV";
    	}

    	// packageId is 0 here only when a non-empty name was passed in.
    	if (0 == packageId)
    	{
	    	if (!checkPackage(packageName))
	    	{
		    	if (0 == packageId)
		    	{
		    		packageId = R.raw.kjv;
		    		packageName = "KJV";
		    	}
		    	
		    	preparePackage(packageId, packageName);
		    	
	    	}
	    	else
	    	{
	    		BooksList.books.loadBooksInfo(packageName);
	    		
	    		// The name is saved only after its books.xml was found, so this method never
	    		// persists the name of a package that is not on disk.
	    		Config.packageName = packageName;
	    		Config.save(this);
	    	}
    	}
    	else
    	{
    		preparePackage(packageId, packageName);
    	}
    }
    
    private boolean checkPackage(String packageName)
    {
		// A package counts as present when books.xml exists in its directory. No other file is
		// checked.
		String packagePath = Tools.getPackagePath(packageName);
    	File entryFile = new File(packagePath + "books.xml");
    	return entryFile.exists();
    }
    
    private void preparePackage(int resourceId, String packageName)
    {
    	String msg = (String) getResources().getText(R.string.str_preparepackage);
    	msg = msg.replace("%1", packageName);
    	// Indeterminate progress wheel, kept in m_wheelDialog so the handler can dismiss it on
    	// either outcome.
    	m_wheelDialog = ProgressDialog.show(this, "", msg, true);
    	PackageExporter.preparePackage(resourceId, packageName, m_packagePreparationHandler);
    }
    
    private void loadChapter(int bookId, int chapterId)
    {
    	checkSdCard();
    	
    	// remember position
    	Config.book = bookId; 
    	Config.chapter = chapterId; 
    	Config.save(this);

    	mWebView.loadUrl("about:blank");
    	
    	String text = Tools.loadChapterText(bookId, chapterId);
    	
    	BookInfo bookInfo = BooksList.books.get(bookId);
    	
    	// CRLF is folded to LF first so each break becomes a single <br />. For example, "a\r\nb"
    	// becomes "a<br />b".
    	text = text.replace("\r\n", "\n").replace("\n", "<br />");
    	
        // assemble html page
        String htmlTemplate = "";
        
        htmlTemplate += "<html>";
    	htmlTemplate += "<head><meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\" />";
    	htmlTemplate += "<body>";
    	
    	htmlTemplate += "<h1>[_book_title_]</h1>";
    	
    	// The long name and description appear only above chapter 1.
    	if (1 == chapterId)
    	{
    		if (bookInfo.longName != "")
    		{
    			htmlTemplate += "<h2>[_long_name_]</h2>";
    			htmlTemplate = htmlTemplate.replace("[_long_name_]", bookInfo.longName);
    		}
    		
    		if (bookInfo.description != "")
    		{
    			htmlTemplate += "<h3>[_description_]</h3>";
    			htmlTemplate = htmlTemplate.replace("[_description_]", bookInfo.description);
    		}
    	}
    	
    	htmlTemplate += "[_text_]";
    	
    	htmlTemplate += "</body>";
    	htmlTemplate += "</html>";
    	
    	htmlTemplate = htmlTemplate.replace("[_book_title_]", bookInfo.name);
    	// [_text_] is replaced last, so a placeholder-like string inside the chapter text is never
    	// substituted.
    	htmlTemplate = htmlTemplate.replace("[_text_]", text);
    	
    	mWebView.loadData(htmlTemplate, "text/html", "utf-8");
    }
    
    /**
     * Created with the activity, so it runs on that thread. It receives the message
     * PackageExporter sends after doPrepare returns, and reports a failed unpack.
     */
    final Handler m_packagePreparationHandler = new Handler() 
    {
    	// called when the work is complete
        @Override
        public void handleMessage(Message msg) 
        {
        	// activate the prepared package
            String packageName = msg.getData().getString("packageName");
            
            // PackageExporter sets prepared to false when creating or reading the zip threw an
            // IOException.
            if (!msg.getData().getBoolean("prepared"))
            {
            	// nothing usable was unpacked: say so, and Ok closes the app
            	m_wheelDialog.dismiss();
            	m_wheelDialog = null;
            	AlertDialog.Builder alertbox = new AlertDialog.Builder(ChapterView.this);
            	alertbox.setMessage("Package " + packageName + " could not be prepared.");
            	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
            	{
            		@Override
            		public void onClick(DialogInterface arg0, int arg1)
            		{
            			finish();
            		}
            	});
            	alertbox.show();
            	return;
            }
            
    		// If the unpacked zip held books.xml, this loads it and saves the name. If not,
    		// activatePackage starts the bundled extraction again.
    		activatePackage(packageName);
    		
    		loadChapter(1, 1);
    		
            m_wheelDialog.dismiss();
            m_wheelDialog = null;
        }
    };
	
    /**
     * BooksView's choice comes back through onActivityResult under CHOOSE_CHAPTER.
     */
    private void selectGuiChapter()
    {
    	Intent intent = new Intent(this, BooksView.class);
		startActivityForResult(intent, CHOOSE_CHAPTER);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (resultCode)
		{
		// BooksView and SearchResultsView both finish with result code 1, which selects this case.
		// A missing extra defaults to 1.
		case CHOOSE_CHAPTER:
			if (resultCode != RESULT_CANCELED)
			{
		    	int bookId = data.getIntExtra("bookId", 1);
		    	int chapterId = data.getIntExtra("chapterId", 1);
		    	loadChapter(bookId, chapterId);
			}
			break;
			
		case CHOOSE_PACKAGE:
			if (resultCode != RESULT_CANCELED)
			{
		    	String packageName = data.getStringExtra("packageName");
		    	// An empty name falls back to KJV, and the newly activated package opens at book
		    	// 1, chapter 1.
		    	if (packageName.equals(""))
		    		packageName = "KJV";
		    	activatePackage(packageName);
		    	loadChapter(1, 1);
			}
			break;
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = false;
    	
    	switch (item.getItemId())
    	{
    	case R.id.books:
    		selectGuiChapter();
    		result = true;
    		break;
    		
    	case R.id.search:
    		Intent si = new Intent(this, SearchView.class);
    		// Started under CHOOSE_CHAPTER, so a returned bookId and chapterId open that chapter.
    		startActivityForResult(si, ChapterView.CHOOSE_CHAPTER);
    		result = true;
    		break;
    		
    	case R.id.about:
    		Intent ai = new Intent(this, AboutView.class);
    		startActivity(ai);
    		result = true;
    		break;
    		
    	case R.id.appexit:
    		finish();
    		result = true;
    		break;
    		
    	default:
    		result = super.onOptionsItemSelected(item);
    	    break;
    	} 
        
    	return result;
    }

    
    /**
     * Only shows a dialog; the caller carries on. The activity finishes when the user presses Ok.
     */
    private void checkSdCard()
    {
    	if (!Tools.isSdPresent())
    	{
    		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    		alertbox.setMessage("SD card is not present. This application needs it to operate!");
    		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
    		{					
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					onNoSdCard();
				}
			});
    		
    		alertbox.show();
    	}
    }
    
    private void onNoSdCard()
    {
    	finish();
    }
}
