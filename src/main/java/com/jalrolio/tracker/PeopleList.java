/*
 * A vertically scrolling list with one button per person, loaded from ClientTrackerDB as either
 * the recent people or the people list filtered by the favorites flag. Tapping a button calls
 * tracker.showPerson with the person id stored as the button command's id. People with a nonzero
 * total get a badge showing the formatted total, green when positive. An empty list shows a hint
 * text chosen by the flags.
 */
package com.jalrolio.tracker;

import com.codename1.components.FloatingActionButton;
import com.codename1.components.SpanLabel;
import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import java.io.IOException;
import java.util.List;

public class PeopleList extends Container {

	private List<Person> people;
	/**
	 * When recent is true, the favorites flag is ignored for loading but is still checked first
	 * when choosing the empty-list message.
	 */
	private final boolean favorites;
	private final boolean recent;
	private final ClientTracker tracker;

	public PeopleList(ClientTracker tracker, boolean recent, boolean favorites) {
		this.favorites = favorites;
		this.recent = recent;
		setLayout(BoxLayout.y());
		setScrollableY(true);
		this.tracker = tracker;
		reload();
	}

	public int getCount() {
		return (people == null) ? 0 : people.size();
	}

	/**
	 * On a load failure the error is reported and the current contents stay as they were, since
	 * removeAll is not reached.
	 */
	public void reload() {
		try {
			if (recent)
				people = ClientTrackerDB.getInstance().getRecentPeople();
			else
				people = ClientTrackerDB.getInstance().getPeople(favorites);
		} catch (IOException e) {
			ClientTracker.handleException("Unable to load people: ", e);
			return;
		}

		removeAll();
		if (people.size() > 0) {
			for (Person person : people) {
				final Button button = new Button();
				button.setCommand(new Command(person.toString(), person.id));
				button.addActionListener(
					(evt) ->
					{
						// The id is read back from the clicked button's command rather than
						// captured, so each button routes to its own person.
						final Button eb = (Button) evt.getComponent();
						tracker.showPerson(eb.getCommand().getId());
					});
				
				if (person.total != 0) {
					FloatingActionButton badge = FloatingActionButton.createBadge(person.getTotal());
					Style style = badge.getUnselectedStyle();
					Font font = style.getFont(); 
					Font font2 = Font.createSystemFont(font.getFace(), font.getStyle(),Font.SIZE_MEDIUM);
					style.setFont(font2); 
					if (person.total > 0) {
						style.setBgColor(0x008000);
						badge.setUnselectedStyle(style);
					}
					Container c = badge.bindFabToContainer(button, Component.RIGHT, Component.CENTER);	
					add(c);
				} else {
					add(button);
				}

			}
		} else {
			SpanLabel label;
			if (favorites)
				label = new SpanLabel(
						"You have no favorites yet. To favorite a client tap on one and then tap the star icon at the top of their screen.");
			else if (recent)
				label = new SpanLabel(
						"You have no recent clients yet. Clients who you've most recently seen will appear here.");
			else
				label = new SpanLabel(
						"You have no clients yet. To add a client tap the icon in the top right of your screen or add them from the Contacts tab on the right.");

			add(label);
		}
		repaint();
	}

}
