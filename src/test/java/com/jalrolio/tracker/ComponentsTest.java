/*
 * Checks the UI pieces on their own, outside any screen: the history and people table models, the
 * two long-press buttons, the star check box and the span button's logging. startApp runs once for
 * the class so that the database and Properties are ready. historyOf builds a client with one
 * increase and one note, so each history model starts from two rows.
 */
package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.ui.Button;
import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The table models and buttons offered to callers. */
public class ComponentsTest {

    @BeforeClass
    public static void start() throws Exception {
        startApp();
    }

    /**
     * Gives two rows, newest first: the note, then the 1.75 increase; the sleep keeps their
     * timestamps apart.
     */
    private static List<History> historyOf(String first, String last) {
        Person p = addClient(first, last);
        return edt(() -> {
            ClientTrackerDB.getInstance().increase(p, 1.75);
            Thread.sleep(5);
            ClientTrackerDB.getInstance().addNote(p, "note");
            return ClientTrackerDB.getInstance().getHistory(p);
        });
    }

    @Test
    public void historyModelShowsCountsNotesAndTime() {
        // Row 0 is the note, so column 1 holds the Note object itself and column 2 is null. Row 1
        // is the increase: its count of 1.75 shows as the whole number 1. Its time column follows
        // Properties when it is read, so it shows 1:45 once REAL is YES.
        HistoryTableModel model = new HistoryTableModel(historyOf("Hal", "Ito"));
        assertEquals(Arrays.asList("When", "Count", "Total"),
                Arrays.asList(model.getColumnName(0), model.getColumnName(1), model.getColumnName(2)));
        assertEquals(2, model.getRowCount());
        assertEquals("note", model.getValueAt(0, 1).toString());
        assertTrue(model.getValueAt(0, 1) instanceof Note);
        assertNull(model.getValueAt(0, 2));
        assertEquals(1, model.getValueAt(1, 1));
        assertEquals(HistoryTableModel.SHORT_FORMAT.format(model.getTimestamp(1)), model.getValueAt(1, 0));
        // REAL is set back in finally because Properties is a single shared instance that later
        // tests read.
        Properties.getInstance().setProperty(Properties.REAL, Properties.YES);
        try {
            assertEquals("1:45", model.getValueAt(1, 2));
        } finally {
            Properties.getInstance().setProperty(Properties.REAL, Properties.NO);
        }
    }

    @Test
    public void peopleModelHasNameAndButtonColumns() throws Exception {
        Person ivy = addClient("Ivy", "Jo");
        // Column 0 joins the first and last name with no space, IvyJo, unlike Person.toString.
        // Column 1 has no header and holds a Button labelled with three dots.
        PeopleTableModel model = new PeopleTableModel(Arrays.asList(ivy));
        assertEquals(2, model.getColumnCount());
        assertEquals("Name", model.getColumnName(0));
        assertNull(model.getColumnName(1));
        assertEquals("IvyJo", model.getValueAt(0, 0));
        assertEquals("...", ((Button) model.getValueAt(0, 1)).getText());
        assertFalse(model.isCellEditable(0, 0));
    }

    @Test
    public void longPressFiresOnceWithTheFlagThenReleases() {
        FontImage icon = FontImage.createMaterial(FontImage.MATERIAL_ADD, "Button", 4);
        // Both long-press button kinds must act alike. A press followed by longPointerPress fires
        // the long-flagged event first and only once, and the button does not stay in the pressed
        // state.
        for (Button button : Arrays.asList(new LongPressButton("hold"), new LongPressScaleImageButton(icon))) {
            List<ActionEvent> events = new ArrayList<>();
            button.addActionListener(events::add);
            edt(() -> {
                button.pressed();
                button.longPointerPress(3, 4);
            });
            assertTrue(events.get(0).isLongEvent());
            assertEquals(1, events.stream().filter(ActionEvent::isLongEvent).count());
            assertNotEquals(Button.STATE_PRESSED, button.getState());
        }
    }

    @Test
    public void starTogglesAndTellsItsListener() throws Exception {
        // The star reports its new state through getKeyEvent: 1 after the first toggle, 0 after
        // the second. setPerson with a starred person sets the state without telling the listener,
        // so the next toggle reports 0.
        Person kim = addClient("Kim", "Lo");
        StarCheckBox star = new StarCheckBox();
        List<Integer> told = new ArrayList<>();
        star.addActionListener(e -> told.add(e.getKeyEvent()));
        edt(() -> star.actionPerformed(new ActionEvent(star)));
        edt(() -> star.actionPerformed(new ActionEvent(star)));
        assertEquals(Arrays.asList(1, 0), told);
        kim.starred = true;
        edt(() -> star.setPerson(kim));
        assertEquals(2, told.size());
        edt(() -> star.actionPerformed(new ActionEvent(star)));
        assertEquals(0, (int) told.get(2));
    }

    @Test
    public void spanStateButtonLogsItsPointer() {
        // The buffer is replaced under Elog.lock so the checks below see only the lines this
        // button writes.
        synchronized (Elog.lock) {
            Elog.buffer = new StringBuilder();
        }
        SpanStateButton button = new SpanStateButton("span");
        button.pointerPressed(1, 1);
        button.pointerReleased(1, 1);
        // pointerpressed and pointerReleased are matched exactly as logged, case included.
        assertTrue(Elog.buffer.toString().contains(" pointerpressed\n"));
        assertTrue(Elog.buffer.toString().contains(" pointerReleased\n"));
    }
}
