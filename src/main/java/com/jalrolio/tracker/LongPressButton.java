/*
 * A Button that also fires its action listeners on a long press.
 */
package com.jalrolio.tracker;

import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import java.util.Collection;

public class LongPressButton extends Button {

	public LongPressButton(Image image)
	{
		super(image);		
	}
	
	public LongPressButton(String text)
	{
		super(text);		
	}	
	
	public void longPointerPress(int x, int y)
	{
		super.longPointerPress(x, y);
		// Listeners receive an event at the press coordinates; released() is then invoked only
		// when a listener collection was returned.
		ActionEvent evt = new ActionEvent(this,x, y, true);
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
