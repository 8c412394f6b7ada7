/*
 * Drives the person screen through the app started once for the class. Each test adds its own
 * client, opens it by id through showPerson and waits for the form under the person's name. It
 * then taps the screen's buttons and checks both what the screen shows and what the database
 * stores. Helpers find the plain note, edit and delete buttons by exact class, read back the
 * stored person and history, and find a history table cell by row and column. One helper picks out
 * the round picture by its width, a quarter of the display, and another reads its pixels to tell
 * the drawn initial from a contact photo.
 */
package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.components.ScaleImageButton;
import com.codename1.ui.Component;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Tabs;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.spinner.NumericSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The person screen and its buttons. */
public class PersonScreenTest {

    /**
     * Kept from startApp so the tests can call showPerson and showMain on the running app.
     */
    private static ClientTracker tracker;

    @BeforeClass
    public static void start() throws Exception {
        tracker = startApp();
    }

    private static PersonForm open(Person person) throws Exception {
        // Opens the person by id; the form returned is the one waitForPerson finds under the full
        // name that toString gives.
        later(() -> tracker.showPerson(person.id));
        return waitForPerson(person.toString());
    }

    /** The note, edit and delete buttons, in that order. */
    private static List<ScaleImageButton> plainButtons(PersonForm form) {
        List<ScaleImageButton> buttons = new ArrayList<>();
        for (ScaleImageButton b : all(form, ScaleImageButton.class)) {
            // Exact class rather than instanceof, so any subclass of ScaleImageButton on the form
            // is skipped.
            if (b.getClass() == ScaleImageButton.class) {
                buttons.add(b);
            }
        }
        return buttons;
    }

    private static List<History> history(Person person) {
        return edt(() -> ClientTrackerDB.getInstance().getHistory(person));
    }

    private static Person stored(Person person) {
        return edt(() -> ClientTrackerDB.getInstance().getPerson(person.id));
    }

    /**
     * Returns the component the table shows at that row and column, or null if there is none; row
     * -1 picks the header, following Table's cell numbering.
     */
    private static Component cell(HistoryTable table, int row, int column) {
        for (Component c : all(table, Component.class)) {
            if (table.getCellRow(c) == row && table.getCellColumn(c) == column) {
                return c;
            }
        }
        return null;
    }

    /** The round picture: the label whose icon is a quarter of the display wide. */
    private static Image picture(PersonForm form) {
        for (Label l : all(form, Label.class)) {
            // The first label whose icon has that width wins.
            if (l.getIcon() != null && l.getIcon().getWidth() == Display.getInstance().getDisplayWidth() / 4) {
                return l.getIcon();
            }
        }
        return null;
    }

    private static int pixel(Image image, int x, int y) {
        // getRGB gives the pixels row by row as ARGB ints, so (x, y) sits at y * width + x;
        // shifting right by 24 below keeps only the alpha.
        return image.getRGB()[y * image.getWidth() + x];
    }

    @Test
    public void showsBalanceHistoryAndPicture() throws Exception {
        // A lowercase first name, so the picture shows whether the initial is drawn as a capital.
        Person ann = addClient("ann", "Lee");
        edt(() -> {
            ClientTrackerDB.getInstance().increase(ann, 5);
            Thread.sleep(5);
            ClientTrackerDB.getInstance().decrease(ann, 2);
        });
        PersonForm form = open(ann);
        // FIRSTPERSON reads NO after the first person screen; the check at the end of this test
        // shows no dialog comes up over the second person.
        assertEquals(Properties.NO, Properties.getInstance().getProperty(Properties.FIRSTPERSON));
        List<String> texts = texts(form);
        // 5 - 2 leaves 3 remaining, and lifetime counts only the decrease, 2.
        assertTrue(texts.contains("3 remaining sessions"));
        assertTrue(texts.contains("Client since " + new com.codename1.l10n.SimpleDateFormat("M/d/yy").format(new Date())));
        assertTrue(texts.contains("2 lifetime sessions"));
        HistoryTable table = all(form, HistoryTable.class).get(0);
        // Newest first: the -2 decrease is row 0 and shaded 0xDDDDDD, while the 5 increase below
        // it is not.
        assertEquals(-2, table.getModel().getValueAt(0, 1));
        assertEquals(5, table.getModel().getValueAt(1, 1));
        assertEquals(0xDDDDDD, cell(table, 0, 1).getUnselectedStyle().getBgColor());
        assertNotEquals(0xDDDDDD, cell(table, 1, 1).getUnselectedStyle().getBgColor());

        // the capital initial on a square, under the circle mask
        Image initial = picture(form);
        int size = initial.getWidth();
        // The corner pixel is fully transparent because the circle mask cuts the square. The pixel
        // an eighth of the way down the middle column lies inside the circle and, for the initial,
        // has the opaque color 0xff002366.
        assertEquals(0, pixel(initial, 0, 0) >>> 24);
        assertEquals(0xff002366, pixel(initial, size / 2, size / 8));
        edt(tracker::showMain);

        // a contact's photo takes the initial's place; the tip does not come again
        Person shai = addClient("Shai", "Almog");
        form = open(shai);
        // Shai Almog is among the simulator's contacts, so the photo replaces the initial. It is
        // still masked at the corner, but at the same point it no longer has the initial's color.
        Image photo = picture(form);
        assertEquals(0, pixel(photo, 0, 0) >>> 24);
        assertNotEquals(0xff002366, pixel(photo, size / 2, size / 8));
        // The pause leaves time for any tip dialog to appear; the form staying current shows that
        // none did.
        Thread.sleep(500);
        assertSame(form, current());
    }

    @Test
    public void plusAndMinusByTapAndLongPress() throws Exception {
        Person bea = addClient("Bea", "Ott");
        PersonForm form = open(bea);
        List<LongPressScaleImageButton> minusPlus = all(form, LongPressScaleImageButton.class);
        // Index 0 is minus and 1 is plus: two plus taps and one minus leave total 1, with the
        // newest row at count -1 and total 1.
        tap(minusPlus.get(1));
        tap(minusPlus.get(1));
        tap(minusPlus.get(0));
        assertEquals(1, stored(bea).total, 0);
        assertEquals(-1, history(bea).get(0).getCountInt());
        assertEquals(1, history(bea).get(0).getTotalInt());
        assertTrue(texts(form).contains("1 remaining sessions"));
        // the history table is laid out whole, not cut to the rows it had before
        HistoryTable table = all(form, HistoryTable.class).get(0);
        // After new rows are added, the table's parent must be at least the table's preferred
        // height, so no row is cut off.
        assertTrue(table.getParent().getHeight() >= table.getPreferredH());

        // A long press on plus asks for an amount; 4 takes the total from 1 to 5 and adds one row,
        // four in all.
        longPress(minusPlus.get(1));
        Dialog amount = waitForDialog("");
        assertTrue(texts(amount).contains("Amount to add"));
        edt(() -> all(amount, NumericSpinner.class).get(0).setValue(4));
        tap(button(amount, "OK"));
        waitFor(() -> current() == form);
        assertEquals(5, stored(bea).total, 0);
        assertEquals(4, history(bea).size());

        // A long press on minus opens a dialog; neither Cancel nor OK, with the dialog left
        // untouched, changes the total or adds a row.
        longPress(minusPlus.get(0));
        tap(button(waitForDialog(""), ClientTracker.CANCEL));
        waitFor(() -> current() == form);
        longPress(minusPlus.get(0));
        tap(button(waitForDialog(""), ClientTracker.OK));
        waitFor(() -> current() == form);
        assertEquals(5, stored(bea).total, 0);
        assertEquals(4, history(bea).size());
        assertTrue(texts(form).contains("5 remaining sessions"));
    }

    @Test
    public void starEditNoteAndTimestamp() throws Exception {
        Person cy = addClient("Cy", "Ng");
        PersonForm form = open(cy);
        StarCheckBox star = all(form, StarCheckBox.class).get(0);
        // Tapping the star stores starred at once.
        tap(star);
        assertTrue(stored(cy).starred);

        // edit: OK changes the names and the title, and the star stays; Cancel leaves them
        List<ScaleImageButton> buttons = plainButtons(form);
        // buttons.get(1) is edit; OK stores the new first name and retitles the form, and the star
        // set above stays.
        tap(buttons.get(1));
        Dialog edit = waitForDialog("Edit Person");
        edt(() -> all(edit, TextField.class).get(0).setText("Cyd"));
        tap(button(edit, ClientTracker.OK));
        waitForPerson("Cyd Ng");
        assertEquals("Cyd", stored(cy).firstname);
        assertTrue(stored(cy).starred);
        // The same button again, but Cancel drops the typed last name.
        tap(buttons.get(1));
        Dialog edit2 = waitForDialog("Edit Person");
        edt(() -> all(edit2, TextField.class).get(1).setText("Xu"));
        tap(button(edit2, ClientTracker.CANCEL));
        waitFor(() -> current() == form);
        assertEquals("Ng", stored(cy).lastname);

        // the FAVORITES tab follows the star
        edt(tracker::showMain);
        Form main = current();
        Tabs tabs = all(main, Tabs.class).get(0);
        // Tab 1 is FAVORITES: it lists the starred client, and no longer lists it once it is
        // unstarred and the main form is shown again.
        edt(() -> tabs.setSelectedIndex(1));
        assertTrue(texts(main).contains("Cyd Ng"));
        edt(() -> tracker.showPerson(cy.id));
        waitForPerson("Cyd Ng");
        tap(star);
        assertFalse(stored(cy).starred);
        edt(tracker::showMain);
        waitFor(() -> current() == main);
        assertFalse(texts(main).contains("Cyd Ng"));

        // a note is a row of count 0 that spans the Count and Total columns
        edt(() -> tracker.showPerson(cy.id));
        waitForPerson("Cyd Ng");
        // buttons.get(0) is the note button; the note is stored as the newest row, with count 0.
        tap(buttons.get(0));
        Dialog notes = waitForDialog("Add Notes");
        edt(() -> all(notes, TextArea.class).get(0).setText("paid cash"));
        tap(button(notes, "OK"));
        waitFor(() -> current() == form && !all(form, HistoryTable.class).isEmpty());
        History note = history(cy).get(0);
        assertEquals(0, note.getCountDouble(), 0);
        assertEquals("paid cash", note.notes.toString());
        HistoryTable table = all(form, HistoryTable.class).get(0);
        Component noteCell = cell(table, 0, 1);
        assertTrue(noteCell instanceof TextArea);
        // The note's cell is a TextArea wider than one and a half times the Count header, which
        // shows that it spans into the Total column.
        assertTrue(noteCell.getWidth() > cell(table, -1, 1).getWidth() * 3 / 2);

        // a date cell pops up the full date and time
        tap(cell(table, 0, 0));
        String full = HistoryTableModel.LONG_FORMAT.format(note.timestamp);
        waitFor(() -> current() instanceof Dialog && texts(current()).contains(full));
    }

    @Test
    public void deleteAsksThenRemovesPersonAndHistory() throws Exception {
        Person dee = addClient("Dee", "Fox");
        edt(() -> ClientTrackerDB.getInstance().increase(dee, 3));
        PersonForm form = open(dee);
        // get(2) is delete: Cancel keeps the person, while OK removes the person and their history
        // and returns to the main form.
        tap(plainButtons(form).get(2));
        answer("Confirm?", "Cancel");
        assertNotNull(stored(dee));
        tap(plainButtons(form).get(2));
        answer("Confirm?", "OK");
        waitFor(() -> current() instanceof ClientTrackerForm);
        assertNull(stored(dee));
        assertTrue(history(dee).isEmpty());
    }
}
