package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.ui.Button;
import com.codename1.ui.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

/** Elog's lines, and the Log dialog that an Elog instance's thread shows. */
public class ElogTest {

    @Test
    public void linesAreTaggedDatedKeptAndShown() throws Exception {
        startApp();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        synchronized (Elog.lock) {
            Elog.buffer = new StringBuilder();
        }
        System.setOut(new PrintStream(printed, true));
        try {
            Elog.d("one");
            Elog.i("two");
            Elog.e("three ", new IOException("disk"));
        } finally {
            System.setOut(out);
        }
        String date = "\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} \\w+ \\d{4}";
        String lines = "D " + date + " one\nI " + date + " two\nE " + date + " three java.io.IOException: disk\n";
        assertTrue(Elog.buffer.toString(), Elog.buffer.toString().matches(lines));
        assertTrue(printed.toString(), printed.toString().replace(System.lineSeparator(), "\n").matches(lines));

        // a buffer past 4096 characters is shown at the thread's next check, ten seconds on, and emptied
        // once the dialog is closed
        StringBuilder big = new StringBuilder();
        while (big.length() < 4100) {
            big.append("padding ");
        }
        Elog.i(big.toString());
        new Elog();
        Thread.sleep(9000);
        Dialog log = waitForDialog("Log");
        assertTrue(texts(log).stream().anyMatch(t -> t.contains(" two\n")));
        // the long text pushes the button down: the user scrolls to it
        Button gotIt = button(log, "Got it");
        edt(() -> log.getContentPane().scrollComponentToVisible(gotIt));
        waitFor(() -> gotIt.getAbsoluteY() + gotIt.getHeight() <= log.getHeight());
        tap(gotIt);
        waitFor(() -> !(current() instanceof Dialog) && Elog.buffer.length() == 0);
    }
}
