/*
 * Drives the app end to end through the TestSupport helpers. It turns time tracking on in Settings
 * and checks that the flag is stored, then reads the hours on the main screen. On a person screen
 * it subtracts more time than the client has and checks the owed balance. Finally it turns the
 * switch off again.
 */
package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.components.OnOffSwitch;
import com.codename1.ui.Dialog;
import com.codename1.ui.Form;
import com.codename1.ui.Tabs;
import com.codename1.ui.spinner.TimeSpinner;

import org.junit.Test;

/** The Settings screen and time tracking. */
public class SettingsTest {

    /**
     * Reads the flag from the database on the EDT, so the assertions check what was written rather
     * than the switch's own state.
     */
    private static String stored() {
        return edt(() -> ClientTrackerDB.getInstance().getProperties().get(Properties.REAL));
    }

    @Test
    public void timeTrackingShowsHoursAndIsStored() throws Exception {
        ClientTracker tracker = startApp();
        Form main = current();
        Person ann = addClient("Ann", "Lee");
        // 1.75 hours shows as 1:45, because 0.75 of an hour is 45 minutes.
        edt(() -> ClientTrackerDB.getInstance().increase(ann, 1.75));

        tap(titleButtons(main).get(0));
        waitFor(() -> current() instanceof SettingsForm);
        Form settings = current();
        OnOffSwitch real = all(settings, OnOffSwitch.class).get(0);
        assertFalse(real.isValue());
        edt(() -> real.setValue(true));
        // stored at once, where the next start reads it
        assertEquals(Properties.YES, stored());

        tap(titleButtons(settings).get(0));
        waitFor(() -> current() == main);
        edt(() -> all(main, Tabs.class).get(0).setSelectedIndex(0));
        assertTrue(texts(main).contains("1:45"));

        // Not waited on, because opening the first person screen pops up a tip dialog;
        // waitForPerson dismisses that tip.
        later(() -> tracker.showPerson(ann.id));
        PersonForm form = waitForPerson("Ann Lee");
        assertTrue(texts(form).containsAll(java.util.Arrays.asList("1:45 remaining time", "0:00 lifetime hours")));
        // The subtract dialog that this long press opens has an empty title, which is why
        // waitForDialog is given "".
        longPress(all(form, LongPressScaleImageButton.class).get(0));
        Dialog time = waitForDialog("");
        assertTrue(texts(time).contains("Time to subtract"));
        edt(() -> {
            TimeSpinner spinner = all(time, TimeSpinner.class).get(0);
            spinner.setCurrentHour(2);
            spinner.setCurrentMinute(15);
        });
        tap(button(time, ClientTracker.OK));
        // 1:45 minus 2:15 leaves 0:30 owed, so the stored total is -0.5 and lifetime hours rise to
        // 2:15.
        waitFor(() -> texts(form).contains("0:30 OWED time"));
        assertTrue(texts(form).contains("2:15 lifetime hours"));
        assertEquals(-0.5, edt(() -> ClientTrackerDB.getInstance().getPerson(ann.id)).total, 1e-6);

        edt(tracker::showMain);
        tap(titleButtons(main).get(0));
        // Requiring a different instance makes sure the switch is checked on a newly built form.
        waitFor(() -> current() instanceof SettingsForm && current() != settings);
        OnOffSwitch again = all(current(), OnOffSwitch.class).get(0);
        assertTrue(again.isValue());
        edt(() -> again.setValue(false));
        assertEquals(Properties.NO, stored());
    }
}
