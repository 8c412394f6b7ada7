/*
 * A title-bar star that toggles on each pointer release and reports the new state to the single
 * registered listener. The event's key-event value is 1 for on and 0 for off, which PersonForm
 * reads as starred. setPerson sets the starting state from the person without notifying the
 * listener.
 */
package com.jalrolio.tracker;

import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;

public class StarCheckBox extends Label implements ActionListener {
	private ActionListener listener;

	private boolean on;

	private Image starOff, starOn;

	public StarCheckBox() {
		setTextPosition(LEFT);
		getStyle().setAlignment(CENTER);
		final UIManager man = getUIManager();
		// The icons are drawn in the Title style at size 4, so the star matches the toolbar text.
		final Style s = man.getComponentStyle("Title");
		setUnselectedStyle(s);
		starOff = FontImage.createMaterial(FontImage.MATERIAL_STAR_BORDER, s, 4);
		starOn = FontImage.createMaterial(FontImage.MATERIAL_STAR, s, 4);
        addPointerReleasedListener(this);
	}

	public void setPerson(Person person) {
		on = person.starred;
		setIcon(on ? starOn : starOff);
		repaint();
	}

	/**
	 * Replaces any earlier listener instead of adding one; only the most recent listener is
	 * notified.
	 */
	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Must not run until a listener has been registered, because it calls the stored listener
	 * directly.
	 */
	public void actionPerformed(ActionEvent e) {
		on = !on;
		setIcon(on ? starOn : starOff);
		listener.actionPerformed(new ActionEvent(this, on ? 1 : 0));
	}

	/**
	 * Returns the icon for the current state, whatever setIcon last stored.
	 */
	public Image getIcon() {
		return on ? starOn : starOff;
	}
}
