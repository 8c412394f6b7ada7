/*
 * Base for read-only table models: data-change listeners are ignored, cells are editable only when
 * the private flag is set, and setValueAt writes nothing. Subclasses supply the row and column
 * data.
 */
package com.jalrolio.tracker;

import com.codename1.ui.events.DataChangedListener;
import com.codename1.ui.table.TableModel;

public abstract class BaseTableModel implements TableModel {
    private boolean editable = false;
    
    @Override
    public void addDataChangeListener(DataChangedListener l) {}

    @Override
    public boolean isCellEditable(int row, int col) {
        return editable;
    }

    @Override
    public void removeDataChangeListener(DataChangedListener l) {}

    @Override
    public void setValueAt(int row, int col, Object o) {
        if (!editable) { 
            
        }
    }
}
