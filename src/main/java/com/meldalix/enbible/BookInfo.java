/*
 * Record of one book's id, names, description and chapter count, with empty defaults.
 */
package com.meldalix.enbible;

public class BookInfo
{
	public int		id;
	public String 	name;
	public int		chaptersCount;
	public String 	longName;
	public String 	description;
	
	// constructor
	public BookInfo()
	{
		id			  = 0;
		name 		  = "";
		chaptersCount = 0;
		longName 	  = "";
		description	  = "";
	}
};
