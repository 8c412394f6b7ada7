package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.ui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ClientTrackerStub's lifecycle as Android drives it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void lifecycleRunsTheApp() throws Exception {
        clearData();
        // RobolectricTestRunner makes AWT headless, which the JavaSE port behind the stand-ins can't run in
        System.setProperty("java.awt.headless", "false");
        ActivityController<ClientTrackerStub> controller = Robolectric.buildActivity(ClientTrackerStub.class).setup();
        closeWelcome();
        Form main = current();

        controller.pause().resume();
        edt(() -> { });
        assertSame(main, current());

        // stop returns after ClientTracker.stop has remembered the form, which the next start shows again
        controller.pause().stop();
        controller.restart().resume();
        edt(() -> { });
        assertSame(main, current());

        controller.pause().stop().destroy();
        edt(() -> { });
        try {
            ClientTrackerDB.getInstance().getPeople(false);
            fail("destroy closes the database");
        } catch (Exception expected) {
        }
    }
}
