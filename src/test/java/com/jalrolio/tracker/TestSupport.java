package com.jalrolio.tracker;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives Codename One from a test: runs code on its EDT, finds what is shown and taps it. */
final class TestSupport {

    /** Removes the port's data under user.home (a folder under target/), so the app starts fresh. */
    static void clearData() {
        delete(new File(System.getProperty("user.home"), ".cn1"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Starts the JavaSE port on a fresh database and the app as the simulator does, past the welcome. */
    static ClientTracker startApp() throws Exception {
        clearData();
        Display.init(null);
        ClientTracker tracker = new ClientTracker();
        edt(() -> tracker.init(null));
        later(tracker::start);
        closeWelcome();
        return tracker;
    }

    /** Closes the welcome that a fresh start shows, and waits for the main screen to settle. */
    static void closeWelcome() throws Exception {
        tap(button(waitForDialog("Welcome!"), "Got it"));
        waitFor(() -> current() instanceof ClientTrackerForm && !Display.getInstance().isInTransition()
                && Properties.getInstance().getProperty(Properties.FIRSTTIP) != null);
    }

    interface Action {
        void run() throws Exception;
    }

    static void edt(Action a) {
        edt(() -> {
            a.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T edt(Callable<T> c) {
        // A failure is thrown here, as one thrown on the EDT would never let callSeriallyAndWait return.
        Object[] result = new Object[2];
        Display.getInstance().callSeriallyAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null) {
            throw new RuntimeException((Exception) result[1]);
        }
        return (T) result[0];
    }

    /** Runs r on the EDT without waiting, for calls that block in a modal dialog. */
    static void later(Runnable r) {
        Display.getInstance().callSerially(r);
    }

    static Form current() {
        return Display.getInstance().getCurrent();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (edt(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out; shown: " + current());
    }

    static Dialog waitForDialog(String title) throws Exception {
        waitFor(() -> current() instanceof Dialog && title.equals(((Dialog) current()).getTitle()));
        Dialog dialog = (Dialog) current();
        // waits for the dialog's entry animation, so that its buttons stand where they are drawn
        waitFor(() -> !Display.getInstance().isInTransition() && button(dialog, null) != null);
        return dialog;
    }

    /** Waits for the person screen titled name, closing the tip that the first one shown pops up. */
    static PersonForm waitForPerson(String name) throws Exception {
        waitFor(() -> {
            Form f = current();
            if (f instanceof Dialog && texts(f).stream().anyMatch(t -> t.startsWith("The plus (+) and minus (-) buttons"))) {
                ((Dialog) f).dispose();
            }
            return f instanceof PersonForm && name.equals(all(f, StarCheckBox.class).get(0).getText())
                    && !Display.getInstance().isInTransition() && Properties.getInstance().getProperty(Properties.FIRSTPERSON) != null;
        });
        return (PersonForm) current();
    }

    /** A pointer press and release at the middle of c, through its form, as a finger gives them. */
    static void tap(Component c) {
        later(() -> {
            Form f = c.getComponentForm();
            int x = c.getAbsoluteX() + c.getWidth() / 2;
            int y = c.getAbsoluteY() + c.getHeight() / 2;
            f.pointerPressed(x, y);
            f.pointerReleased(x, y);
        });
        edt(() -> { });
    }

    /** Presses c and holds it for a long press; the finger is lifted on whatever is shown then. */
    static void longPress(Component c) {
        int x = c.getAbsoluteX() + c.getWidth() / 2;
        int y = c.getAbsoluteY() + c.getHeight() / 2;
        later(() -> {
            c.getComponentForm().pointerPressed(x, y);
            c.getComponentForm().longPointerPress(x, y);
        });
        later(() -> Display.getInstance().getCurrent().pointerReleased(x, y));
        edt(() -> { });
    }

    /** Answers the shown dialog titled title with the button that reads answer. */
    static void answer(String title, String answer) throws Exception {
        Dialog dialog = waitForDialog(title);
        tap(button(dialog, answer));
        waitFor(() -> current() != dialog);
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponentAt(i);
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The first button that reads text, or any button for null. */
    static Button button(Container root, String text) {
        for (Button b : all(root, Button.class)) {
            if (text == null || text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** The buttons of the form's title bar, left to right: on the main screen the gear, then person-add. */
    static List<Button> titleButtons(Form form) {
        List<Button> bar = all(all(form, Toolbar.class).get(0), Button.class);
        bar.sort((a, b) -> a.getAbsoluteX() - b.getAbsoluteX());
        return bar;
    }

    /** The texts of the labels and text areas under root, in order. */
    static List<String> texts(Container root) {
        List<String> texts = new ArrayList<>();
        for (Component c : all(root, Component.class)) {
            if (c instanceof Label) {
                texts.add(((Label) c).getText());
            } else if (c instanceof TextArea) {
                texts.add(((TextArea) c).getText());
            }
        }
        return texts;
    }

    /** Adds a client as the app's database does, and returns it as stored. */
    static Person addClient(String first, String last) {
        return edt(() -> {
            ClientTrackerDB db = ClientTrackerDB.getInstance();
            db.addPerson(first, last);
            return db.getPerson(db.getLastID());
        });
    }
}
