package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.components.ScaleImageButton;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BorderLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The CONTACTS tab, on the simulator's own phone book. */
public class ContactsTest {

    private static Container list(ContactsForm contacts) {
        return (Container) ((BorderLayout) contacts.getLayout()).getCenter();
    }

    private static Label label(Container root, String text) {
        for (Label l : all(root, Label.class)) {
            if (text.equals(l.getText())) {
                return l;
            }
        }
        throw new AssertionError("no label " + text + " in " + texts(root));
    }

    /** The JavaSE port's window, as a shorter or taller phone screen. */
    private static void setWindowHeight(int height) throws Exception {
        java.awt.EventQueue.invokeAndWait(() -> {
            for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
                frame.setSize(frame.getWidth(), height);
            }
        });
    }

    @Test
    public void groupedIndexedSearchableAndAddable() throws Exception {
        ClientTracker tracker = startApp();
        ClientTrackerForm main = (ClientTrackerForm) current();
        ContactsForm contacts = all(main, ContactsForm.class).get(0);
        List<String> everyone = Arrays.asList("C", "Chen Fishbein", "E", "Eric Cartman", "K", "Kenny McCormick",
                "Kyle Broflovski", "S", "Shai Almog");
        assertEquals(everyone, texts(list(contacts)));
        Container index = (Container) ((BorderLayout) contacts.getLayout()).getEast();
        assertEquals(Arrays.asList("C", "E", "K", "S"), texts(index));

        // a letter of the index scrolls the list to its heading
        Label heading = label(list(contacts), "S");
        setWindowHeight(260);
        waitFor(() -> main.getHeight() == 260);
        tap(label(index, "S"));
        waitFor(() -> list(contacts).getScrollY() > 0
                && heading.getY() + heading.getHeight() <= list(contacts).getScrollY() + list(contacts).getHeight());
        setWindowHeight(480);
        waitFor(() -> main.getHeight() == 480);

        // the first tap clears "Search"; a search is a case-insensitive substring; empty text restores all
        TextField search = all(contacts, TextField.class).get(0);
        tap(search);
        assertEquals("", search.getText());
        edt(() -> search.setText("K"));
        tap(all(contacts, ScaleImageButton.class).get(0));
        assertEquals(Arrays.asList("K", "Kenny McCormick", "Kyle Broflovski"), texts(list(contacts)));
        edt(() -> search.setText(""));
        tap(all(contacts, ScaleImageButton.class).get(0));
        assertEquals(everyone, texts(list(contacts)));

        // a contact who is not a client is offered as one, then opened
        tap(label(list(contacts), "Shai Almog"));
        answer("Add Shai Almog?", ClientTracker.OK);
        waitForPerson("Shai Almog");
        assertEquals(1, (int) edt(() -> ClientTrackerDB.getInstance().getPeople(false).size()));

        // a contact who is a client offers their history
        edt(tracker::showMain);
        waitFor(() -> current() == main);
        tap(label(list(contacts), "Shai Almog"));
        answer("Shai Almog is already a client", ClientTracker.OK);
        waitForPerson("Shai Almog");
        assertEquals(1, (int) edt(() -> ClientTrackerDB.getInstance().getPeople(false).size()));

        // a contact with a family name alone sorts under its heading, is added, then found as a client
        edt(() -> Display.getInstance().createContact(null, "Kirk", null, null, null, null));
        ClientTrackerForm again = edt(() -> new ClientTrackerForm(tracker));
        ContactsForm withKirk = all(again, ContactsForm.class).get(0);
        assertEquals(Arrays.asList("C", "Chen Fishbein", "E", "Eric Cartman", "K", "Kenny McCormick", " Kirk",
                "Kyle Broflovski", "S", "Shai Almog"), texts(list(withKirk)));
        for (String question : new String[] {"Add  Kirk?", " Kirk is already a client"}) {
            edt(again::showBack);
            waitFor(() -> current() == again && !Display.getInstance().isInTransition());
            edt(again::showContactsTab);
            tap(label(list(withKirk), " Kirk"));
            answer(question, ClientTracker.OK);
            waitForPerson("Kirk");
        }
        assertEquals(2, (int) edt(() -> ClientTrackerDB.getInstance().getPeople(false).size()));
    }
}
