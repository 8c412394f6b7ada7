package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.ui.Dialog;
import com.codename1.ui.Form;

import org.junit.Test;

/** The lifecycle as the simulator drives it. */
public class DesktopStartTest {

    @Test
    public void startStopStartDestroy() throws Exception {
        ClientTracker tracker = startApp();
        Form main = current();
        assertNotNull(tracker.getResources().getImage("rounded-mask.png"));

        // an open dialog is disposed on stop, and the form behind it comes back
        later(tracker::addPerson);
        waitForDialog("Add Person");
        edt(tracker::stop);
        waitFor(() -> !(current() instanceof Dialog));
        edt(tracker::start);
        waitFor(() -> current() == main);

        edt(tracker::destroy);
        try {
            ClientTrackerDB.getInstance().getPeople(false);
            fail("destroy closes the database");
        } catch (Exception expected) {
        }
    }
}
