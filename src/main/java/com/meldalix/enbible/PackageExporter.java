package com.meldalix.enbible;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies a raw zip resource into the packages directory and unpacks it on a worker thread.
 * Completion, and whether the unpack succeeded, is reported through the given Handler.
 */
public class PackageExporter extends Thread
{
	private int m_resourceId;
	private String m_packageName;
	private Handler m_handler;
	
	public PackageExporter()
	{
		m_resourceId = 0;
		m_packageName = "";
		m_handler = null;
	}
	
    public static void preparePackage(int id, String packageName, Handler handler)
    {
    	// run in a separate thread so that it does not lock the GUI
    	PackageExporter thread = new PackageExporter();
    	
    	thread.m_resourceId = id;
    	thread.m_packageName = packageName;
    	thread.m_handler = handler;
    	
    	thread.start();
    }
    
    @Override
    public void run()
    {
    	// do the prepare stuff
    	boolean prepared = doPrepare();
    	
        // notify that it is done
    	Message msg = m_handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("packageName", m_packageName);
        b.putBoolean("prepared", prepared);
        msg.setData(b);
        m_handler.sendMessage(msg);
    }
    
    private boolean doPrepare()
    {
    	// write resource to path
    	String packagesDir = Tools.getPackagesDir();
    	// The zip is written into the same directory as its entries. It is deleted only after a
    	// successful unpack and stays in place on an IOException.
    	String zipFileName = packagesDir + m_packageName + ".zip";
    	
		Tools.extractResource(m_resourceId, zipFileName);
		
	    try (ZipFile zipFile = new ZipFile(zipFileName))
	    {
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();

	        while (entries.hasMoreElements())
	        {
	          ZipEntry entry = entries.nextElement();
	          
	          String entryName = entry.getName();
	          // Entry names are appended to packagesDir as they are, so an entry named "a/b.txt"
	          // is written to packagesDir + "a/b.txt".
	          String entryFullPath = packagesDir + entryName;
	          if (entry.isDirectory()) 
	          {
	            // Assume directories are stored parents first then children.
	            System.err.println("Extracting directory: " + entryName);
	            Tools.createDirectory(entryFullPath);
	            continue;
	          }

	          System.err.println("Extracting file: " + entryName);
	          
	          InputStream is = zipFile.getInputStream(entry);
	          BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(entryFullPath));
	          Tools.copyInputStream(is, dest);
	        }
	    } 
	    catch (IOException ioe)
	    {
	        String msg = ioe.getMessage();
	        System.err.println("Unhandled exception:"+msg);
	        ioe.printStackTrace();
	        return false;
	    }
	    
	    // delete the temp zip file
	    File zipFileTmp = new File(zipFileName);
	    zipFileTmp.delete();
	    return true;
    }
};
