/*
 * Adapts a list of History records to a three-column table of date, count and total. The "real"
 * property is re-read for every cell, so values show as integers or hours:minutes according to its
 * current setting.
 */
package com.jalrolio.tracker;

import com.codename1.l10n.SimpleDateFormat;

import java.util.List;

public class HistoryTableModel extends BaseTableModel
{

	public static final SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("EEE M/d/yy");
	public static final SimpleDateFormat LONG_FORMAT = new SimpleDateFormat("EEEEEEE M/d/yy h:mmaa");	
	
	private List<History> data;
	
	public HistoryTableModel(List<History> data)
	{
		this.data = data;
	}
	
	public int getColumnCount()
	{
		return 3;
	}

	public int getRowCount()
	{
		return data.size();
	}
	
	public String getColumnName(int column)
  	{
  		switch (column)
  		{
  			case 0:
  				return "When";
  			case 1:
  				return "Count";
  			case 2:
  				return "Total";
  			default:
  				return null;
  		}
  	}
	
	public Object getTimestamp(int row)
	{
		History history = data.get(row);
		return history.timestamp;		
	}
	
	/**
	 * For a row with a note, column 1 returns the Note itself, which HistoryTable renders as a
	 * spanning text area, and column 2 returns null. Without a note, both columns show figures.
	 * Column 0 is always the short date.
	 */
	public Object getValueAt(int row, int column)
	{
		Object obj = null;
		History history = data.get(row);
		
		boolean integer = !("yes".equals(Properties.getInstance().getProperty("real")));
		
		if (column == 0)
		{
			obj = SHORT_FORMAT.format(history.timestamp);
		}
		else if (history.notes == null)
		{
			if (column == 1)			
			{
				if (integer)			
					obj = Integer.valueOf(history.getCountInt());					
				else
					obj = history.getCountAsTime();
					
			}
			else if (column == 2)
			{
				if (integer)			
					obj = Integer.valueOf(history.getTotalInt());					
				else
					obj = history.getTotalAsTime();
					
			}
		}
		else if (column == 1)
		{
			obj = history.notes;
		}
		
		return obj;
	}

	
}
