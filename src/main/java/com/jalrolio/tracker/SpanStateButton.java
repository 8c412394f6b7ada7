/*
 * A SpanButton that logs its pressed, unselected and selected colours when built and logs every
 * action event it fires. Its pointerPressed and pointerReleased overrides only log and do not call
 * the superclass versions, so the inherited pointer handling in those methods does not run.
 */
package com.jalrolio.tracker;

import com.codename1.components.SpanButton;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

public class SpanStateButton extends SpanButton {
	/**
	 * Field initialisers run after super(title) returns, so these styles are read from the fully
	 * built button.
	 */
	Style pressedStyle = getPressedStyle();

	Style unselectedStyle = getUnselectedStyle();

	Style selectedStyle = getSelectedStyle();

	public SpanStateButton(String title) {
		super(title);
		Elog.d(styleToString(pressedStyle));
		Elog.d(styleToString(unselectedStyle));
		Elog.d(styleToString(selectedStyle));
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Elog.d(e.getEventType() + " " + e.getKeyEvent());
			}
		});
	}

	private String styleToString(Style style) {
		return "fg=" + style.getFgColor() + " bg=" + style.getBgColor();
	}

	public void selected() {

	}

	public void pointerReleased(int x, int y) {
		Elog.d("pointerReleased");
	}

	public void pointerPressed(int x, int y) {
		Elog.d("pointerpressed");
	}
}
