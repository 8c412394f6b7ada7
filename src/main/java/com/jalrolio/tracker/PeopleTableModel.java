/*
 * Adapts a person list to a two-column table whose first cell is the name and whose second is a
 * new "..." button.
 */
package com.jalrolio.tracker;

import com.codename1.ui.Button;

import java.util.List;

public class PeopleTableModel extends BaseTableModel
{

	
	private List<Person> data;

	public PeopleTableModel(List<Person> data)
	{
		this.data = data;
	}
	
	public int getColumnCount()
	{
		return 2;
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
  				return "Name";
			default:
  				return null;
  		}
  	}
	
	@Override
	public Object getValueAt(int row, int col) {
		Person person = data.get(row);
		if (data.size() == 0) return null; 
		// Column 0 joins first and last names with no space between them, unlike Person.toString.
		if (col == 0)
			return person.firstname + person.lastname;
		else if (col == 1)
		{
			return new Button("...");
		}
		return null;
		
	}
	
}
