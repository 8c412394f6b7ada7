package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.components.FloatingActionButton;
import com.codename1.ui.Dialog;
import com.codename1.ui.Tabs;

import java.util.List;

import org.junit.Test;

/** The main screen's tabs, lists, badges and welcome. */
public class MainScreenTest {

    @Test
    public void tabsFollowTheClientsAndReload() throws Exception {
        ClientTracker tracker = startApp();
        ClientTrackerForm main = (ClientTrackerForm) current();
        Tabs tabs = all(main, Tabs.class).get(0);
        assertEquals("CLIENTS FAVORITES RECENT CONTACTS",
                tabs.getTabTitle(0) + " " + tabs.getTabTitle(1) + " " + tabs.getTabTitle(2) + " " + tabs.getTabTitle(3));
        // no clients at all: CONTACTS, and each list says it is empty
        assertEquals(3, tabs.getSelectedIndex());
        List<String> texts = texts(main);
        assertTrue(texts.contains("You have no clients yet. To add a client tap the icon in the top right of your screen or add them from the Contacts tab on the right."));
        assertTrue(texts.contains("You have no favorites yet. To favorite a client tap on one and then tap the star icon at the top of their screen."));
        assertTrue(texts.contains("You have no recent clients yet. Clients who you've most recently seen will appear here."));

        Person ann = addClient("Ann", "Lee");
        Person bob = addClient("Bob", "Ray");
        edt(() -> {
            ClientTrackerDB.getInstance().increase(ann, 2);
            ClientTrackerDB.getInstance().decrease(bob, 1);
        });
        // selecting a tab reloads its list: badges for non-zero totals, green when positive
        edt(() -> tabs.setSelectedIndex(0));
        List<FloatingActionButton> badges = all(main, FloatingActionButton.class);
        assertEquals(2, badges.size());
        assertEquals(0x008000, badges.get(0).getUnselectedStyle().getBgColor());
        assertNotEquals(0x008000, badges.get(1).getUnselectedStyle().getBgColor());
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("Ann Lee", "Bob Ray", "2", "-1")));
        // the tabs fill the screen below the title, however short the list
        assertTrue(tabs.getHeight() > main.getContentPane().getHeight() * 9 / 10);

        // with clients and no favourites the main screen opens on CLIENTS, and welcomes no more
        ClientTrackerForm second = edt(() -> new ClientTrackerForm(tracker));
        assertEquals(0, all(second, Tabs.class).get(0).getSelectedIndex());
        Thread.sleep(500);
        assertFalse(current() instanceof Dialog);

        // showing the form reloads the selected list
        edt(() -> tabs.setSelectedIndex(1));
        edt(() -> ClientTrackerDB.getInstance().starPerson(bob, true));
        edt(main::showBack);
        waitFor(() -> texts(main).contains("Bob Ray"));

        // with a favourite the main screen opens on FAVORITES
        ClientTrackerForm third = edt(() -> new ClientTrackerForm(tracker));
        assertEquals(1, all(third, Tabs.class).get(0).getSelectedIndex());
    }
}
