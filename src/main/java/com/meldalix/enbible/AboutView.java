/*
 * Shows an about page in a WebView. The icon and about.html raw resources are handed to Tools with
 * paths in an "about" folder under the external storage path. The [_version_name_] marker in
 * about.html is replaced with the installed version name and the file is written back. The WebView
 * then loads that file by its file URL. onGoMarket opens the URI held in the market_search string
 * resource with a view intent.
 */
package com.meldalix.enbible;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

public class AboutView extends Activity
{
	WebView mWebView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        mWebView = findViewById(R.id.webview);

        String extractPath = getExtractPath();
        Tools.extractResource(R.drawable.icon, extractPath + "icon.png");
        
        String aboutFile = extractPath + "about.html";
        Tools.extractResource(R.raw.about, aboutFile);
        
        PackageInfo pInfo = null;
        try
        {
			// GET_META_DATA is requested, but only versionName is read from the result.
			pInfo = getPackageManager().getPackageInfo("com.meldalix.enbible", PackageManager.GET_META_DATA);
		}
        catch (PackageManager.NameNotFoundException e)
        {
			e.printStackTrace();
		}
        
        String aboutText = Tools.loadStringFile(aboutFile);
        aboutText = aboutText.replace("[_version_name_]", pInfo.versionName);
        // The version is written into the file on disk because the WebView loads the page from
        // that file, not from this string.
        Tools.saveStringFile(aboutFile, aboutText);
        
        mWebView.loadUrl("file://" + extractPath + "about.html");
    }

	private String getExtractPath() {
        String aboutPath = Tools.getExternalStoragePath();
        // The storage path is concatenated as is, so it must already end with a separator. The
        // returned folder also ends with one, which the file names appended in onCreate rely on.
        aboutPath += "about"+ File.separator;
        Tools.createDirectory(aboutPath);
		return aboutPath;
	}

	/**
	 * Takes a View argument, the signature a layout onClick handler needs.
	 */
	public void onGoMarket(View view)
	{
		String marketSearchUriStr = (String) getResources().getText(R.string.market_search);
		Uri marketSearchUri = Uri.parse(marketSearchUriStr);
		startActivity(new Intent(Intent.ACTION_VIEW, marketSearchUri));
	}
}
