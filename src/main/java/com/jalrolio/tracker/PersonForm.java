/*
 * Shows one client's page: a header with remaining, first-visit and lifetime counts beside a round
 * avatar, a row of five action buttons, and the client's history table. setPerson must run first,
 * because it loads the person that every other method reads; it then calls reload, which calls
 * reloadTable to refill the table and the count labels from ClientTrackerDB before drawing the
 * avatar. Button presses and star toggles all arrive in actionPerformed, which writes the change
 * to the database and refreshes the view. Two stored properties are read here: REAL, which
 * switches between whole sessions and hours, and FIRSTPERSON, which records that the one-time tip
 * has been shown.
 */
package com.jalrolio.tracker;

import com.codename1.components.ScaleImageButton;
import com.codename1.components.SpanLabel;
import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.spinner.NumericSpinner;
import com.codename1.ui.spinner.TimeSpinner;
import com.codename1.ui.table.TableLayout;
import com.codename1.ui.util.Resources;

import java.io.IOException;
import java.util.List;

public class PersonForm extends Form implements ActionListener {
	private HistoryTable historyTable;

	private Person person;

	/**
	 * Formats the oldest history timestamp as month/day/two-digit year, without leading zeros.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("M/d/yy");

	/**
	 * The text of this label and the next two is placeholder only; reloadTable replaces it.
	 */
	private final Label sessionLabel = new Label("XX:XX remaining sessions");

	private final Label clientSinceLabel = new Label("Client since: 01/01/2017");

	private final Label totalSessionsLabel = new Label("9999 lifetime sessions");

	private final Label imageLabel = new Label();

	private final SpanLabel newPersonLabel = new SpanLabel("This person has no history yet. To add a session tap the plus button or to add multiple sessions press and hold the plus button");

	private Object circleMask;

	/**
	 * Limits the tip dialog to one showing per form instance, even before the property that
	 * records it has been stored.
	 */
	private boolean firsttime = true;

	/**
	 * Set while getInputFromUser has its modal dialog open, so that events reaching
	 * actionPerformed in that time are dropped.
	 */
	private boolean ignoreEvents = false;

	/**
	 * Side length of the avatar and of the circular mask: a quarter of the display width.
	 */
	private final int maskSize;

	private final ClientTracker tracker;

	private final Resources res;

	private final Toolbar toolbar;

	private final StarCheckBox starBox;

	private final LongPressScaleImageButton minusButton, plusButton;

	private final ScaleImageButton addNoteButton, editButton, removeButton;

	private final Container historyContainer, tableContainer;

	public PersonForm(ClientTracker tracker) {
		// maskSize and res must be set before createMask runs at the end of the constructor.
		maskSize = Display.getInstance().getDisplayWidth() / 4;
		this.tracker = tracker;
		res = tracker.getResources();
		toolbar = new Toolbar();
		setToolbar(toolbar);
		toolbar.setTitleCentered(true);
		starBox = new StarCheckBox();
		toolbar.setTitleComponent(starBox);
		final Command backCommand = new Command("Back") {
			public void actionPerformed(ActionEvent e) {
				tracker.showMain();
			}
		};
		toolbar.setBackCommand(backCommand);
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		final Container nw = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		nw.add(sessionLabel);
		nw.add(clientSinceLabel);
		nw.add(totalSessionsLabel);

		Container nw2 = new Container(new BorderLayout());
		nw2.add(BorderLayout.CENTER, nw);

		final Container top = new Container(new BorderLayout());
		top.add(BorderLayout.WEST, nw2);
		top.add(BorderLayout.EAST, imageLabel);

		// One row of five cells, each 20% wide, so the buttons share the width equally.
		final TableLayout tl = new TableLayout(1, 5);
		final Container buttons = new Container(tl);
		minusButton = prepLongButton(FontImage.MATERIAL_REMOVE);
		plusButton = prepLongButton(FontImage.MATERIAL_ADD);
		addNoteButton = prepButton(FontImage.MATERIAL_NOTE_ADD);
		editButton = prepButton(FontImage.MATERIAL_MODE_EDIT);
		removeButton = prepButton(FontImage.MATERIAL_DELETE);
		buttons.add(tl.createConstraint().widthPercentage(20), minusButton);
		buttons.add(tl.createConstraint().widthPercentage(20), plusButton);
		buttons.add(tl.createConstraint().widthPercentage(20), addNoteButton);
		buttons.add(tl.createConstraint().widthPercentage(20), editButton);
		buttons.add(tl.createConstraint().widthPercentage(20), removeButton);

		historyContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		final Label label = new Label("Client History");
		label.getStyle().setAlignment(CENTER);
		historyContainer.add(label);
		tableContainer = new Container(new BorderLayout());
		historyContainer.add(tableContainer);
		// Until reloadTable finds history rows, the table slot holds the explanatory label.
		tableContainer.add(BorderLayout.CENTER, newPersonLabel);
		add(top);
		add(buttons);
		add(historyContainer);
		starBox.addActionListener(this);
		// Plus and minus use action events, which can report long presses; the other three buttons
		// react to pointer release.
		plusButton.addActionListener(this);
		minusButton.addActionListener(this);
		editButton.addPointerReleasedListener(this);
		removeButton.addPointerReleasedListener(this);
		addNoteButton.addPointerReleasedListener(this);
		createMask();
		setBackCommand("Back", null, e -> {
			tracker.showMain();
		});
	}

	public void onShowCompleted() {
		// Only when the FIRSTPERSON property has never been stored: storing NO below keeps the tip
		// from appearing again in later sessions.
		if (firsttime && Properties.getInstance().getProperty(Properties.FIRSTPERSON) == null) {
			firsttime = false;
			final SpanLabel label = new SpanLabel("The plus (+) and minus (-) buttons add or subtract 1 session. Long press (hold them down a bit) for different amounts.");
			label.setUIID("Label");
			final Dialog dialog = new Dialog("Tip");
			dialog.add(label);
			dialog.showPopupDialog(plusButton);
			Properties.getInstance().setProperty(Properties.FIRSTPERSON, Properties.NO);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		Elog.d("actionperf islong? " + event.isLongEvent() + " type=" + event.getEventType() + " keyevent=" + event.getKeyEvent());
		if (ignoreEvents) {
			Elog.d("event completely ignored");
			return;
		}
		if (event.getSource() == starBox) {
			// StarCheckBox sends key event 1 when the star has just turned on and 0 when it has
			// turned off.
			final boolean starred = event.getKeyEvent() == 1;
			try {
				ClientTrackerDB.getInstance().starPerson(person, starred);
			} catch (IOException e1) {
				ClientTracker.displayError("Unable to star person " + e1);
			}
		} else if (event.getSource() == plusButton) {
			Elog.d("	plus button state=" + plusButton.getState());
			if (event.isLongEvent()) {
				// A long press asks for an amount; a cancelled dialog or a chosen value of zero
				// both return 0, and no change is made.
				double value = getInputFromUser(true);
				if (value != 0) {
					try {
						ClientTrackerDB.getInstance().increase(person, value);
						Elog.d("added " + value + " to history");
						reloadTable();
					} catch (IOException e1) {
						ClientTracker.displayError("Failed to increase history " + e1);
					}
				}
			} else {
				// Only an event with a key code other than -1 while the button is not pressed
				// counts as a single step. Other events from this button are ignored.
				if (event.getKeyEvent() != -1 && plusButton.getState() != Button.STATE_PRESSED) {
					try {
						ClientTrackerDB.getInstance().increase(person, 1);
						Elog.d("added 1 to history");
						reloadTable();
					} catch (IOException ioe) {
						ClientTracker.displayError("Failed to increment history: " + ioe);
					}
				}
			}
		} else if (event.getSource() == minusButton) {
			Elog.d("	minus button state=" + minusButton.getState());
			if (event.isLongEvent()) {
				double value = getInputFromUser(false);
				if (value != 0) {
					try {
						ClientTrackerDB.getInstance().decrease(person, value);
						Elog.d("subbed " + value + " from history");
						reloadTable();
					} catch (IOException e1) {
						ClientTracker.displayError("Failed to increase history " + e1);
					}
				}
			} else {
				if (event.getKeyEvent() != -1 && minusButton.getState() != Button.STATE_PRESSED) {
					try {
						ClientTrackerDB.getInstance().decrease(person, 1);
						Elog.d("subbed 1 from history");
						reloadTable();
					} catch (IOException ioe) {
						ClientTracker.displayError("Failed to decrement history: " + ioe);
					}
				}
			}
		} else if (event.getSource() == editButton) {
			// The person is loaded again by id so that the title, star and labels show the edited
			// data.
			ClientTracker.editPerson(person);
			setPerson(person.id);
		} else if (event.getSource() == removeButton) {
			// After a successful delete the form returns to the main screen, because the person no
			// longer exists.
			final boolean ok = Dialog.show("Confirm?", "Are you sure you want to permanently delete " + person + "?", "OK", "Cancel");
			if (ok) {
				try {
					ClientTrackerDB.getInstance().deletePerson(person);
					tracker.showMain();
				} catch (IOException ioe) {
					ClientTracker.displayError("Problem deleting " + person + ": " + ioe);
				}
			}
		} else if (event.getSource() == addNoteButton) {
			// The note is saved only when OK is chosen. reload then refreshes both the table and
			// the avatar.
			final TextArea text = new TextArea(3, 100);
			final Command result = Dialog.show("Add Notes", text, new Command("Cancel"), new Command("OK"));
			if ("OK".equals(result.getCommandName())) {
				try {
					ClientTrackerDB.getInstance().addNote(person, text.getText());
					reload();
				} catch (IOException ioe) {
					ClientTracker.displayError("Failed to add note " + ioe);
				}
			}
		}
	}

	/**
	 * Asks for an amount to add or subtract and returns it, or 0 on Cancel. In session mode (REAL
	 * not "yes") a numeric spinner allows 0 to 100. In time mode a 24-hour time spinner is
	 * converted to hours, so 1:45 becomes 1 + 45/60 = 1.75.
	 */
	private double getInputFromUser(boolean add) {
		// Cleared again once Dialog.show returns, whichever command was chosen.
		ignoreEvents = true;
		boolean integer = !Properties.YES.equals(Properties.getInstance().getProperty(Properties.REAL));
		NumericSpinner numericSpinner = null;
		TimeSpinner timeSpinner = null;
		if (integer) {
			numericSpinner = new NumericSpinner();
			numericSpinner.setMin(0);
			numericSpinner.setMax(100);
		} else {
			timeSpinner = new TimeSpinner();
			timeSpinner.setCurrentHour(0);
			timeSpinner.setCurrentMinute(0);
			timeSpinner.setShowMeridiem(false);
		}
		Container cont = new Container();
		cont.setLayout(new BorderLayout());
		final String amounttime = integer ? "Amount" : "Time";
		final String addsub = add ? "add" : "subtract";
		cont.add(BorderLayout.NORTH, new Label(amounttime + " to " + addsub));
		cont.add(BorderLayout.CENTER, numericSpinner != null ? numericSpinner : timeSpinner);
		Command cmd = Dialog.show("", cont, new Command("Cancel"), new Command("OK"));
		ignoreEvents = false;
		return "Cancel".equals(cmd.getCommandName()) ? 0 : (numericSpinner != null ? numericSpinner.getValue() : (timeSpinner.getCurrentHour() + timeSpinner.getCurrentMinute() / 60f));
	}

	/**
	 * Builds a long-press-capable button from a Material icon, drawn at size 5 in the theme's
	 * Button style, with a scaled background and no text ticker.
	 */
	private LongPressScaleImageButton prepLongButton(char material) {
		final UIManager man = getUIManager();
		final Style s = man.getComponentStyle("Button");
		final FontImage im = FontImage.createMaterial(material, s, 5);
		final LongPressScaleImageButton button = new LongPressScaleImageButton(im);
		button.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
		button.setTickerEnabled(false);
		return button;
	}

	/**
	 * Same as prepLongButton, but produces an ordinary ScaleImageButton for taps.
	 */
	private ScaleImageButton prepButton(char material) {
		final UIManager man = getUIManager();
		final Style s = man.getComponentStyle("Button");
		final FontImage im = FontImage.createMaterial(material, s, 5);
		final ScaleImageButton button = new ScaleImageButton(im);
		button.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
		button.setTickerEnabled(false);
		return button;
	}

	/**
	 * Lays out and repaints the whole form.
	 */
	public void fixTable() {
		revalidate();
		repaint();
	}

	/**
	 * Refills the history slot and the three header labels from the database for the current
	 * person. The IOException handler covers both database reads.
	 */
	public void reloadTable() {
		try {
			final List<History> history = ClientTrackerDB.getInstance().getHistory(person);
			tableContainer.removeAll();
			if (history.size() == 0) {
				tableContainer.add(BorderLayout.CENTER, newPersonLabel);
			} else {
				historyTable = new HistoryTable(new HistoryTableModel(history), this);
				tableContainer.add(BorderLayout.CENTER, historyTable);
				// The whole form is laid out again, so the table's container grows with its rows.
				revalidate();
			}
			boolean integer = !Properties.YES.equals(Properties.getInstance().getProperty(Properties.REAL));
			String sestime = integer ? "sessions" : "time";
			// A positive total is shown as remaining, a negative one as owed using its absolute
			// value, and zero as none. For example, a total of -2 is shown using 2 followed by
			// "OWED".
			if (person.total > 0) {
				sessionLabel.setText(History.getTime(person.total) + " remaining " + sestime);
			} else if (person.total < 0) {
				sessionLabel.setText(History.getTime(-person.total) + " OWED " + sestime);
			} else {
				sessionLabel.setText("No remaining " + sestime);
			}
			if (history.size() > 0) {
				// The last list entry is taken as the oldest, so the history list is expected to
				// be ordered newest first.
				final History oldest = history.get(history.size() - 1);
				clientSinceLabel.setText("Client since " + format.format(oldest.timestamp));
			} else {
				clientSinceLabel.setText("No " + sestime + " with this client yet");
			}
			double total = ClientTrackerDB.getInstance().getTotalSessions(person);
			// In session mode the lifetime total is cut to an int, so 3.75 is shown as 3.
			if (integer) {
				totalSessionsLabel.setText((int) total + " lifetime sessions");
			} else {
				totalSessionsLabel.setText(History.getTime(total) + " lifetime hours");
			}
		} catch (IOException e) {
			ClientTracker.handleException("Unable to load person ", e);
		}
	}

	/**
	 * Refreshes the data, then sets the avatar: the contact image if there is one, otherwise a
	 * drawn initial. In either case the image is scaled to maskSize and clipped to the circle
	 * mask.
	 */
	public void reload() {
		reloadTable();
		Image image = tracker.getContactImage(person);
		// Without a contact image, draws the capital first initial centred on a filled square.
		// A person added by last name alone gets that name's initial.
		if (image == null) {
			image = Image.createImage(maskSize, maskSize);
			Graphics g = image.getGraphics();
			g.setColor(0x2366);
			g.fillRect(0, 0, maskSize, maskSize);
			g.setColor(0xffffff);
			// The trimmed display name must not be empty, because charAt(0) is read from it.
			final String letter = String.valueOf(Character.toUpperCase(person.toString().trim().charAt(0)));
			// The font height is 60% of the square. With maskSize 200, for example, a glyph 80
			// wide is drawn at x = (200 - 80) / 2 = 60.
			Font font = Font.createTrueTypeFont("native:MainRegular", "native:MainRegular").derive((int) (maskSize * .6), Font.STYLE_PLAIN);
			int width = font.stringWidth(letter);
			int height = font.getHeight();
			g.setFont(font);
			g.drawChar(letter.charAt(0), (maskSize - width)/2, (maskSize - height)/2);
			imageLabel.setIcon(image.scaled(maskSize, maskSize).applyMask(circleMask));
		} else {
			imageLabel.setIcon(image.scaled(maskSize, maskSize).applyMask(circleMask));
		}
		this.repaint();
	}

	private void createMask() {
		final Style iconFontStyle = UIManager.getInstance().getComponentStyle("LargeIconFont");
		iconFontStyle.setBgTransparency(255);
		FontImage.create(" \uE80F ", iconFontStyle);

		// Scales the bundled mask image to maskSize before turning it into a mask, so its size
		// matches the scaled avatars it is applied to.
		circleMask = res.getImage("rounded-mask.png").scaled(maskSize, maskSize).createMask();
	}

	/**
	 * Loads the person by id and refreshes the star, the title and the rest of the view. If
	 * loading fails, the exception handler runs and no field other than person is touched.
	 */
	public void setPerson(int personid) {
		try {
			person = ClientTrackerDB.getInstance().getPerson(personid);
			starBox.setPerson(person);
			toolbar.setTitle(person.toString());
			reload();
		} catch (IOException e) {
			ClientTracker.handleException("Unable to load person ", e);
		}
	}
}
