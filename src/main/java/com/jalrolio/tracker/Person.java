/*
 * One person row from the database, read by column position: id, first name, last name, starred
 * flag (1 means starred) and a running total.
 */
package com.jalrolio.tracker;

import com.codename1.db.Row;

import java.io.IOException;

public class Person
{
	public int id;
	public String firstname;
	public String lastname;
	public boolean starred;
	public double total;
	
	public Person(Row row) throws IOException
	{
		this.id = row.getInteger(0);
		this.firstname = row.getString(1);
		this.lastname = row.getString(2);
		this.starred = (row.getInteger(3) == 1);		
		this.total = row.getDouble(4);
	}
	
	public String getTotal()
	{
		return History.getTime(total);		
	}
 	
	/**
	 * Null name parts are skipped; with only a first name, the result keeps a trailing space.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		if (firstname != null)
		{
			buf.append(firstname);
			buf.append(' ');
		}
		if (lastname != null)
		{
			buf.append(lastname);
		}
		

		return buf.toString();
	}

}
