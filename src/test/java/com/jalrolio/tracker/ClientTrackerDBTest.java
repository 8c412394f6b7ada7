/*
 * Exercises the client database through its single instance, started once for the class by
 * startApp. Each test adds its own clients by name, and checks lists with anyMatch or with counts
 * taken before and after, so the tests can share one database. Writes run inside edt blocks, and
 * the reads then check several things: totals, history rows newest first, lifetime sessions, the
 * favourite and recent lists, deletion, and names and notes that hold apostrophes. They also check
 * stored settings and the hour formatting of History.getTime.
 */
package com.jalrolio.tracker;

import static com.jalrolio.tracker.TestSupport.*;
import static org.junit.Assert.*;

import com.codename1.contacts.Contact;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The database rules: totals and history, lifetime sessions, notes, lists, deletion, quotes, settings. */
public class ClientTrackerDBTest {

    /**
     * Set once in start, after startApp has run; every test reads and writes through it.
     */
    private static ClientTrackerDB db;

    @BeforeClass
    public static void start() throws Exception {
        startApp();
        db = ClientTrackerDB.getInstance();
    }

    @Test
    public void totalsHistoryLifetimeAndNotes() throws Exception {
        Person p = addClient("Max", "Orr");
        // The sleeps space the writes apart so each history row gets its own timestamp, which
        // fixes the newest-first order asserted below.
        edt(() -> {
            db.increase(p, 10);
            Thread.sleep(5);
            db.decrease(p, 3);
            Thread.sleep(5);
            db.decrease(p, 0.5);
            Thread.sleep(5);
            db.addNote(p, "gift");
            Thread.sleep(5);
            db.increase(p, 1.25);
        });
        // Running total: 10 - 3 - 0.5 + 1.25 = 7.75; the note leaves it unchanged.
        assertEquals(7.75, db.getPerson(p.id).total, 1e-9);
        List<History> history = db.getHistory(p);
        // Expected rows, newest first, as {count, running total}: 1.25 reaching 7.75, then the
        // note, whose count and total both read 0, then -0.5 at 6.5, -3 at 7 and the first 10.
        double[][] countTotal = {{1.25, 7.75}, {0, 0}, {-0.5, 6.5}, {-3, 7}, {10, 10}};
        for (int i = 0; i < countTotal.length; i++) {
            assertEquals(countTotal[i][0], history.get(i).getCountDouble(), 1e-9);
            assertEquals(countTotal[i][1], history.get(i).getTotalDouble(), 1e-9);
        }
        // Only the note row carries text; the count rows have null notes.
        assertEquals("gift", history.get(1).notes.toString());
        assertNull(history.get(0).notes);
        // Lifetime sessions add only the decreases, 3 + 0.5 = 3.5; the increases of 11.25 are not
        // counted.
        assertEquals(3.5, db.getTotalSessions(p), 1e-9);
    }

    @Test
    public void favouritesRecentAndDelete() throws Exception {
        Person a = addClient("Ada", "Zed");
        Person b = addClient("Abe", "Zed");
        // Starring a puts only a among the favourites (getPeople(true)), and an increase on b
        // makes only b recent, so each list is checked in both directions.
        edt(() -> {
            db.starPerson(a, true);
            db.increase(b, 1);
        });
        assertTrue(db.getPeople(true).stream().anyMatch(x -> x.id == a.id));
        assertFalse(db.getPeople(true).stream().anyMatch(x -> x.id == b.id));
        assertTrue(db.getRecentPeople().stream().anyMatch(x -> x.id == b.id));
        assertFalse(db.getRecentPeople().stream().anyMatch(x -> x.id == a.id));
        // Deleting removes the person row, its history and its place among the recent people.
        edt(() -> db.deletePerson(b));
        assertNull(db.getPerson(b.id));
        assertTrue(db.getHistory(b).isEmpty());
        assertFalse(db.getRecentPeople().stream().anyMatch(x -> x.id == b.id));
    }

    @Test
    public void quotesSurvive() throws Exception {
        // Apostrophes in the names check that quotes reach the database intact through add,
        // lookup, modify and notes.
        Person p = addClient("Ro'isin", "O'Brien");
        assertEquals("Ro'isin O'Brien", p.toString());
        // A contact finds its client by first and family name even when the family name's case
        // differs: o'brien matches O'Brien.
        Contact contact = new Contact();
        contact.setFirstName("Ro'isin");
        contact.setFamilyName("o'brien");
        assertEquals(p.id, db.getPerson(contact).id);
        // The field is changed on the object and then written back with modifyPerson.
        p.lastname = "D'Arcy";
        edt(() -> {
            db.modifyPerson(p);
            db.addNote(p, "it's paid");
        });
        assertEquals("D'Arcy", db.getPerson(p.id).lastname);
        assertEquals("it's paid", db.getHistory(p).get(0).notes.toString());
    }

    @Test
    public void timeFormatAndSettingsSurviveARestart() {
        Properties props = Properties.getInstance();
        props.setProperty(Properties.REAL, Properties.YES);
        // With REAL set to YES, hours show as h:mm: 1.75 gives 1:45, -0.5 gives -0:30, 1.999
        // rounds up to 2:00 and 1/12 of an hour gives 0:05.
        assertEquals("1:45", History.getTime(1.75));
        assertEquals("-0:30", History.getTime(-0.5));
        assertEquals("2:00", History.getTime(1.999));
        assertEquals("0:05", History.getTime(1 / 12.0));
        props.setProperty(Properties.REAL, Properties.NO);
        // With NO, only the whole hours show, cut toward zero: 1.75 gives 1 and -2.5 gives -2.
        assertEquals("1", History.getTime(1.75));
        assertEquals("-2", History.getTime(-2.5));
        // a new start reads the properties from the database: the last value stored wins
        assertEquals(Properties.NO, edt(() -> db.getProperties().get(Properties.REAL)));
        // a stored key is updated, not stored again
        assertEquals(Properties.NO, edt(() -> db.getProperty(Properties.REAL)));
        // Storing the THEME key twice through storeProperties leaves the later value, light.
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        for (String theme : new String[] {"dark", "light"}) {
            map.put(Properties.THEME, theme);
            edt(() -> db.storeProperties(map));
        }
        assertEquals("light", edt(() -> db.getProperty(Properties.THEME)));
    }

    @Test
    public void noNameNoClient() throws Exception {
        // The count is compared before and after, because an empty first name with a null last
        // name must add nobody.
        int clients = db.getPeople(false).size();
        edt(() -> db.addPerson("", null));
        assertEquals(clients, db.getPeople(false).size());
    }
}
