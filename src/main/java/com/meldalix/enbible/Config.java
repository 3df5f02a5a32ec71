/*
 * Keeps the reading position and package name in static fields that every screen reads. They
 * persist in the private "Bible" shared preferences under the keys book, chapter and packageName.
 * load overwrites the fields with the stored values, or defaults of 1, 1 and KJV. save writes all
 * three, and commit finishes the write before returning.
 */
package com.meldalix.enbible;

import android.content.Context;
import android.content.SharedPreferences;

public class Config
{
    private static final String PREFERENCES_NAME		= "Bible";
    
    public static int book = 1;
    public static int chapter = 1;
    public static String packageName = "KJV";
    
    // reads the last book/chapter position and the package name
    public static void load(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	book = settings.getInt("book", 1);
    	chapter = settings.getInt("chapter", 1);
    	packageName = settings.getString("packageName", "KJV");
    }

    // writes the current book/chapter position and the package name
    public static void save(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("book", book);
    	editor.putInt("chapter", chapter);
    	editor.putString("packageName", packageName);
    	editor.commit();
    }
};
