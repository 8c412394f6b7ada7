/*
 * Wraps note text so table cells can recognise notes by type.
 */
package com.jalrolio.tracker;

public class Note
{
	private final String note;
	
	public Note(String note)
	{
		this.note = note;		
	}
	
	public String toString()
	{
		return note;
	}
	
	
}
