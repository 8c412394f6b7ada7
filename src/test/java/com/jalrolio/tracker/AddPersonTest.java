package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.ui.Dialog;
import com.codename1.ui.Tabs;
import com.codename1.ui.TextField;

import java.util.List;

import org.junit.Test;

/** Adding a client by name from the main screen's person-add button. */
public class AddPersonTest {

    private static Dialog openAddPerson(ClientTrackerForm main) throws Exception {
        tap(titleButtons(main).get(1));
        return waitForDialog("Add Person");
    }

    /** Fills in the names and answers OK. */
    private static void addByName(ClientTrackerForm main, String first, String last) throws Exception {
        Dialog dialog = openAddPerson(main);
        List<TextField> names = all(dialog, TextField.class);
        edt(() -> {
            names.get(0).setText(first);
            names.get(1).setText(last);
        });
        tap(button(dialog, "OK"));
    }

    private static int clients() {
        return edt(() -> ClientTrackerDB.getInstance().getPeople(false).size());
    }

    @Test
    public void addByNameEmptyAndFromContacts() throws Exception {
        ClientTracker tracker = startApp();
        ClientTrackerForm main = (ClientTrackerForm) current();
        Tabs tabs = all(main, Tabs.class).get(0);
        edt(() -> tabs.setSelectedIndex(0));

        addByName(main, "Ann", "Lee");
        waitForPerson("Ann Lee");
        assertEquals(1, clients());

        // both names empty: nothing is added and the user stays where they were
        edt(tracker::showMain);
        waitFor(() -> current() == main);
        addByName(main, "", "");
        waitFor(() -> !(current() instanceof Dialog));
        Thread.sleep(300);
        assertSame(main, current());
        assertEquals(1, clients());

        // a last name alone is enough, and its initial stands for the missing picture
        addByName(main, "", "Ray");
        waitForPerson(" Ray");
        assertEquals(2, clients());
        edt(tracker::showMain);
        waitFor(() -> current() == main);

        tap(button(openAddPerson(main), "Add Person From Contacts"));
        waitFor(() -> current() == main);
        assertEquals(3, tabs.getSelectedIndex());
        assertEquals(2, clients());
    }
}
