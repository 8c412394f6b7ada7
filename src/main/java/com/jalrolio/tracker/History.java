/*
 * Holds one history row read from the database: timestamp, person id, count, running total and an
 * optional note. Count and total are formatted either as whole numbers or, when the "real"
 * property is "yes", as hours:minutes.
 */
package com.jalrolio.tracker;

import com.codename1.db.Row;

import java.io.IOException;
import java.util.Date;

public class History
{
	public final Date timestamp;
	public final int personid;
	private final double count;
	private final double total;
	public final Note notes;
	
	
	public History(Row row) throws IOException
	{
		// Columns are read by position: 0 timestamp in milliseconds, 1 person, 2 count, 3 total, 4
		// note text, where null means no note.
		timestamp = new Date(row.getLong(0));
		personid = row.getInteger(1);
		count = row.getDouble(2);
		total = row.getDouble(3);
		
		if (row.getString(4) == null)
			notes = null;
		else
			notes = new Note(row.getString(4));
	}
	
	public double getCountDouble()
	{
		return count;
	}
	
	public double getTotalDouble()
	{
		return total;
	}	
	
	public int getCountInt()
	{
		return (int)count;
	}
	
	public int getTotalInt()
	{
		return (int)total;
	}	
	
	public String getCountAsTime()
	{
		return getTime(count);
	}
	
	public String getTotalAsTime()
	{
		return getTime(total);
	}
	
	
	
	public static final String getTime(double f)
	{
		if ("yes".equals(Properties.getInstance().getProperty("real")))
		{
			StringBuilder buf = new StringBuilder();
			if (f < 0)
			{
				buf.append("-");
				f = f * -1;
			}
			
			int hours = (int)f;
			// The fraction of an hour becomes minutes: 1.75 gives 1:45, while 1.999 rounds to 60
			// minutes and is carried over to 2:00.
			int mins = (int)Math.round((f - hours) * 60);
			
			if (mins == 60)
			{
				hours++;
				mins = 0;
			}
			
			buf.append(hours);
			buf.append(':');
			
			if (mins < 10) buf.append('0');
			buf.append(mins);			
			return buf.toString();
		}
		else
		{
			// integer only
			return Integer.toString((int)f);	
		}
	}
	
	
}
