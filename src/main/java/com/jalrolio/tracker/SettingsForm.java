/*
 * Builds a settings screen from the parallel arrays order, labels and boxes: each key in order
 * gets a row with its description on the left and an on/off switch on the right. The switch starts
 * on only when the stored value equals YES, and each change writes YES or NO through Properties at
 * once, with no save step. Back returns to the form that opened this one, using showBack.
 */
package com.jalrolio.tracker;

import com.codename1.components.OnOffSwitch;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Command;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

import java.util.HashMap;

public class SettingsForm extends Form {
	private String[] order;

	private final HashMap<String, String> labelMap;

	private final SpanLabel[] labels;

	private OnOffSwitch[] boxes;

	public SettingsForm(final Form fromForm) {
		super(new BoxLayout(BoxLayout.Y_AXIS));
		final Toolbar toolbar = new Toolbar();
		setToolbar(toolbar);
		toolbar.setTitle("Settings");
		toolbar.setTitleCentered(true);
		// The one list of setting keys; each key needs matching text in labelMap, which fixes the
		// row count and order.
		order = new String[] {Properties.REAL};
		labelMap = new HashMap<>();
		labelMap.put(Properties.REAL, "Track client's remaining time (2:15, 9:00) instead of sessions (1, 2, 3)");
		labels = new SpanLabel[order.length];
		boxes = new OnOffSwitch[order.length];
		final Properties props = Properties.getInstance();
		for (int i = 0; i < order.length; i++) {
			labels[i] = new SpanLabel(labelMap.get(order[i]));
			boxes[i] = new OnOffSwitch();
			boxes[i].setValue(Properties.YES.equals(props.getProperty(order[i])));
			boxes[i].setOn("On");
			boxes[i].setOff("Off");
			// The loop index is copied to a final local so the listener can capture it.
			final int index = i;
			boxes[i].addActionListener(event->props.setProperty(order[index], boxes[index].isValue() ? Properties.YES : Properties.NO));
			final Container cont = new Container(new BorderLayout());
			cont.add(BorderLayout.CENTER, labels[i]);
			cont.add(BorderLayout.EAST, boxes[i]);
			add(cont);
		}
		final Command backCommand = new Command("Back") {
			public void actionPerformed(ActionEvent e) {
				fromForm.showBack();
			}
		};
		toolbar.setBackCommand(backCommand);
	}
}
