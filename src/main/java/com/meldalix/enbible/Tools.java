package com.meldalix.enbible;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers: storage paths, unpacking raw resources and reading and writing text files.
 * Paths to folders end with a separator, so file names are appended directly.
 */
public class Tools
{
	private static Context m_context = null;
	
	public static void setAndroidContext(Context context)
	{
		m_context = context.getApplicationContext();
	}
	
	public static boolean isSdPresent()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	// the application's folder on external storage
	public static String getExternalStoragePath()
	{
		return m_context.getExternalFilesDir(null).getPath() + File.separator;
	}
	
	// the folder that packages are unpacked into
	public static String getPackagesDir()
	{
		String path = getExternalStoragePath() + "packages" + File.separator;
		createDirectory(path);
		return path;
	}
	
	public static String getPackagePath(String packageName)
	{
		return getPackagesDir() + packageName + File.separator;
	}
	
	public static void createDirectory(String path)
	{
		new File(path).mkdirs();
	}
	
	// writes a raw resource to the given file
	public static void extractResource(int resourceId, String fileName)
	{
		try
		{
			InputStream in = m_context.getResources().openRawResource(resourceId);
			copyInputStream(in, new BufferedOutputStream(new FileOutputStream(fileName)));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// copies everything and closes both streams
	public static void copyInputStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[10240];
		try
		{
			int nRead;
			while ((nRead = in.read(buffer)) != -1)
				out.write(buffer, 0, nRead);
		}
		finally
		{
			in.close();
			out.close();
		}
	}
	
	// the whole file as UTF-8 text, or "" if it cannot be read
	public static String loadStringFile(String fileName)
	{
		try
		{
			FileInputStream stream = new FileInputStream(fileName);
			byte[] data = new byte[(int) stream.getChannel().size()];
			int offset = 0;
			while (offset < data.length)
			{
				int nRead = stream.read(data, offset, data.length - offset);
				if (-1 == nRead) break;
				offset += nRead;
			}
			stream.close();
			return new String(data, 0, offset, "UTF-8");
		}
		catch (IOException e)
		{
			return "";
		}
	}
	
	public static void saveStringFile(String fileName, String text)
	{
		try
		{
			FileOutputStream stream = new FileOutputStream(fileName);
			stream.write(text.getBytes("UTF-8"));
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// a package holds one file per chapter, "<bookId>_<chapterId>.txt", one verse a line
	public static String loadChapterText(int bookId, int chapterId)
	{
		return loadStringFile(BooksList.books.getPackagePath() + bookId + "_" + chapterId + ".txt");
	}
}
