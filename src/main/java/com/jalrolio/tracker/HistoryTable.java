/*
 * Renders a HistoryTableModel. Note cells become read-only text areas spanning two columns.
 * Tapping a date cell shows a popup with the full timestamp and then calls PersonForm.fixTable.
 * Even data rows get a light grey background.
 */
package com.jalrolio.tracker;

import com.codename1.ui.Component;
import com.codename1.ui.Dialog;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.table.Table;
import com.codename1.ui.table.TableLayout;

public class HistoryTable extends Table
{
	private PersonForm personForm;

	public HistoryTable(HistoryTableModel model, PersonForm personForm)
	{
		super(model);
		this.personForm = personForm;
	}

	protected Component createCell(Object value, int row, int column, boolean editable)
	{
		Component cell = super.createCell(value, row, column, editable);
		// row > -1 skips the header row; the model returns a Note only in column 1 of a row that
		// has notes.
		if (row > -1 && column == 1 && value instanceof Note)
		{
			TextArea ta = new TextArea(value.toString());
			ta.setEditable(false);
			cell = ta;
		}
		
		final Component anchor = cell;
		if (row > -1 && column == 0)
		{
			cell.addPointerReleasedListener(
				(evt) ->
				{
					Dialog dialog = new Dialog();
					HistoryTableModel model = (HistoryTableModel)getModel();
					dialog.add(new Label(HistoryTableModel.LONG_FORMAT.format(model.getTimestamp(row)))); 		
					dialog.showPopupDialog(anchor);
          
					personForm.fixTable();
			});
		}
		
		if (row > -1 && row % 2 == 0)
		{
			// 221 in each of red, green and blue gives 0xDDDDDD.
			cell.getAllStyles().setBgColor( 221 << 16 | 221 << 8 | 221);
			cell.getAllStyles().setBgTransparency(255, true);
				
		}
		cell.getAllStyles().setFgColor(0);	
		
		return cell;
	}
	
	protected TableLayout.Constraint createCellConstraint(Object value, int row, int column)
	{
		TableLayout.Constraint constraint = super.createCellConstraint(value, row, column);
		if (row > -1 && column == 1 && value instanceof Note)
		{
			// Spans two columns so the note also covers the Total column, which the model leaves
			// null for note rows.
			constraint.setHorizontalSpan(2);
		}
				
		switch(column)
		{
			case 0:
				constraint.setWidthPercentage(30);
				break;
			case 1:
				constraint.setWidthPercentage(35);
				break;
			case 2:
				constraint.setWidthPercentage(35);								
		}
		return constraint;
	}

}
