/*
 * A ScaleImageButton with ticker scrolling turned off. On a long press it logs its state at debug
 * level, fires its action listeners with an event at the press point, then calls released().
 */
package com.jalrolio.tracker;

import com.codename1.components.ScaleImageButton;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import java.util.Collection;

public class LongPressScaleImageButton extends ScaleImageButton
{
	public LongPressScaleImageButton(Image image)	
	{
		super(image);
		setTickerEnabled(false);	
	}
	
	
	/**
	 * Overrides without calling super, so only this forwarding handles the long press.
	 */
	public void longPointerPress(int x, int y)
	{
		Elog.d("longpointerpress " + getState());
		mylongPointerPress(x, y);
	}
	
	private void mylongPointerPress(int x, int y)
	{
		Elog.d("mylongpointerpress " + getState());
		ActionEvent evt = new ActionEvent(this, x, y, true);
		Collection<ActionListener> listeners = getListeners();
	    if(listeners != null)
	    {
	    	for (ActionListener l : listeners)
	        {
	    		l.actionPerformed(evt);
	        }
	    	released();	    	
	    }    		
	}
	
}
