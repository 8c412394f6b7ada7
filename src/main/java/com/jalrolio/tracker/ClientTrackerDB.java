/*
 * Keeps people, their change history and key/value properties in a local SQLite file through one
 * lazily created instance. The constructor opens the file, creates all three tables when the file
 * is new, then probes each table and creates any that is missing. Read methods turn cursor rows
 * into Person or History objects, in the column order those constructors read. increase and
 * decrease change the Person's total in memory, add a history row holding the signed change and
 * the new running total, then write the total to the person row.
 */
package com.jalrolio.tracker;

import com.codename1.contacts.Contact;
import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.ui.Display;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created single wrapper around the ClientTracker.db file. SQL text is mostly built by
 * concatenation, and text values pass through escapeString.
 */
public class ClientTrackerDB {
    /**
     * Stays null until the first getInstance call.
     */
    private static ClientTrackerDB instance = null;
    private Database db =  null;
    
    private ClientTrackerDB() {
        // The file is checked before openOrCreate because opening it creates the file, after which
        // exists would always be true.
        boolean exists = Display.getInstance().exists("ClientTracker.db");
        try {
            db = Display.getInstance().openOrCreate("ClientTracker.db");
        } catch (IOException e) {
            ClientTracker.handleException("Unable to create database tables: ", e);
        }
        // Creation errors are only reported, and the constructor goes on to the probes below.
        if (!exists) {
            try {
                createPersonTable();
                createHistoryTable();
                createPropertiesTable();
            } catch (IOException e) {
                ClientTracker.handleException("Unable to create database tables: ", e);
            }            
        }
        // Each table is probed even in an existing file, so a file missing a table gets it. Only
        // errors whose text contains "no such table" lead to creation; other errors are passed
        // over.
        try {
            Cursor cur = db.executeQuery("select 1 from person");
            cur.close();
        } catch (IOException e1) {
            if (e1.toString().indexOf("no such table") != -1) {
                try {
                    createPersonTable();
                } catch (IOException e2) {
                    ClientTracker.handleException("Unable to create database tables: ", e2);
                }            
            }
        }
        try {
            Cursor cur = db.executeQuery("select 1 from history");
            cur.close();
        } catch (IOException e1) {
            if (e1.toString().indexOf("no such table") != -1) {
                try {
                    createHistoryTable();
                } catch (IOException e2) {
                    ClientTracker.handleException("Unable to create database tables: ", e2);
                }            
            }
        }
        try {
            Cursor cur = db.executeQuery("select 1 from properties");
            cur.close();
        } catch (IOException e1) {
            if (e1.toString().indexOf("no such table") != -1) {
                try {
                    createPropertiesTable();
                } catch (IOException e2) {
                    ClientTracker.handleException("Unable to create database tables: ", e2);
                }            
            }
        }
    }
    
    /**
     * The first call opens the database. Later calls skip the lock and return the same object.
     */
    public static ClientTrackerDB getInstance() {
        if (instance == null) {
            synchronized(ClientTrackerDB.class) {
                if (instance == null) {
                    instance = new ClientTrackerDB();
                }
            }
        }
        return instance;
    }

    public void close() throws IOException {
        db.close();        
    }
    
    private void createPersonTable() throws IOException {
        // The nocase collation makes name matching and name ordering ignore case. starred holds 0
        // or 1, and total is the running balance.
        db.execute("create table person (id integer primary key, starred integer, firstname varchar(40) collate nocase, lastname varchar(40) collate nocase, total real)");        
    }
    
    private void createHistoryTable() throws IOException {
        // count is the signed change, negative for decreases and 0 for notes. total is the balance
        // after that change. timestamp is milliseconds from System.currentTimeMillis. deletePerson
        // also deletes these rows itself.
        db.execute("create table history (personid integer references person(id) on delete cascade, count real, total real, timestamp integer, notes text)");
    }
    
    private void createPropertiesTable() throws IOException {
        // The key is unique, so storing a key again fails the insert and updates the row instead.
        db.execute("create table properties (key text primary key, value text)");
    }
    
    /**
     * history is dropped before person, the table it references. An error prints its stack trace
     * and skips the remaining drops. Only the constructor creates the tables again.
     */
    public void dropTables() {
        try {
            db.execute("drop table if exists history");
            db.execute("drop table if exists person");
            db.execute("drop table if exists properties");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value, or null when the key is absent. String.valueOf turns a null key
     * into the text "null". A key such as it's is sent as 'it''s'.
     */
    public String getProperty(String key) throws IOException {
        Cursor cur = db.executeQuery("select value from properties where key='" + escapeString(String.valueOf(key)) + "'");
        String value = null;
        if (cur.getColumnCount() > 0) {
            if (cur.next()) {
                value = cur.getRow().getString(0);
            }
        }
        cur.close();
        return value;
    }
    
    /**
     * An empty table gives an empty map.
     */
    public HashMap<String, String> getProperties() throws IOException {
        Cursor cur = db.executeQuery("select key, value from properties");
        HashMap<String, String> map = new HashMap<>();
        if (cur.getColumnCount() > 0) {
            while (cur.next()) {
                map.put(cur.getRow().getString(0), cur.getRow().getString(1));
            }
        }
        cur.close();
        return map;
    }
    
    /**
     * Tries an insert first. When the key already exists, the primary key rejects it and the
     * update runs instead. Any other insert error also leads to the update. A null value is stored
     * as the text "null".
     */
    public void storeProperty(String key, String value) throws IOException {
        try {
            db.execute("insert into properties (value, key) values ('" + escapeString(String.valueOf(value))  + "', '" + escapeString(String.valueOf(key)) + "')");
        } catch (IOException e) {
            db.execute("update properties set value='" + escapeString(String.valueOf(value)) + "' where key='" + escapeString(String.valueOf(key)) + "'");
        }
    }
    
    /**
     * Same insert-then-update step for each entry. If an update throws, the loop stops and the
     * entries already written stay stored.
     */
    public void storeProperties(HashMap<String,String> map) throws IOException {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                db.execute("insert into properties (value, key) values ('" + escapeString(String.valueOf(entry.getValue()))  + "', '" + escapeString(String.valueOf(entry.getKey())) + "')");
            } catch (IOException e) {
                db.execute("update properties set value='" + escapeString(String.valueOf(entry.getValue())) + "' where key='" + escapeString(String.valueOf(entry.getKey())) + "'");
            }

        }
    }
    
    public void deletePerson(Person person) throws IOException {
        db.execute("delete from person where id=" + person.id);
        db.execute("delete from history where personid=" + person.id);
    }
    
    public Person getPerson(Contact contact) throws IOException {
        // Matches exact first and family names, case-insensitive by the column collation. A null
        // contact name matches the SQL NULL that addPerson stores for it. Returns the first match,
        // or null when none matches.
        Cursor cur = db.executeQuery("select id, firstname, lastname, starred, total from person where firstname is ? and lastname is ?", contact.getFirstName(), contact.getFamilyName());
        Person person = null;
        if (cur.getColumnCount() > 0) {
            if (cur.next()) {
                person = new Person(cur.getRow());
            }
        }
        cur.close();
        return person;
    }
    
    /**
     * Returns null when no row has this id.
     */
    public Person getPerson(int id) throws IOException {
        Cursor cur = db.executeQuery("select id, firstname, lastname, starred, total from person where id=" + id);
        Person person = null;
        if (cur.getColumnCount() > 0) {
            if (cur.next()) {
                person = new Person(cur.getRow());
            }
        }
        cur.close();
        return person;
    }
    
    /**
     * Returns only people whose ids appear in the subquery, which is capped at 10 history person
     * ids. The result is ordered by name, not by recency. The ArrayList capacity is just the
     * column count used as a starting size; the list grows as rows are read.
     */
    public List<Person> getRecentPeople() throws IOException {
        Cursor cur = db.executeQuery("select id, firstname, lastname, starred, total from person where id in (select distinct personid from history order by timestamp desc limit 10) order by firstname, lastname");
        ArrayList<Person> people = new ArrayList<Person>(cur.getColumnCount());
        if (cur.getColumnCount() > 0) {
            while (cur.next()) { 
                Person person = new Person(cur.getRow());
                people.add(person);
            }
        }
        cur.close();
        return people;
    }
    
    /**
     * With favorites set, only rows with starred=1 are returned. Both lists are sorted by first
     * name and then last name, ignoring case.
     */
    public List<Person> getPeople(boolean favorites) throws IOException {
        Cursor cur;
        if (favorites) { 
            cur = db.executeQuery("select id, firstname, lastname, starred, total from person where starred=1 order by firstname, lastname");            
        } else {
            cur = db.executeQuery("select id, firstname, lastname, starred, total from person order by firstname, lastname"); 
        }
        ArrayList<Person> people = new ArrayList<Person>(cur.getColumnCount());
        if (cur.getColumnCount() > 0) {
            while (cur.next()) { 
                Person person = new Person(cur.getRow());
                people.add(person);
            }
        }
        cur.close();
        return people;
    }
    
    public void addPerson(String firstname, String lastname) throws IOException {
        // Nothing is inserted when both names are null or empty. A null name becomes SQL NULL, not
        // text. New people start unstarred with a total of 0.
        if (!((firstname == null || firstname.length() == 0) && (lastname == null || lastname.length() == 0))) {
            String fn;
            String ln;
            if (firstname == null) {
                fn = null;
            } else {
                fn = "'" + escapeString(firstname) + "'";
            }
            if (lastname == null) {
                ln = null;
            } else {
                ln = "'" + escapeString(lastname) + "'";
            }
            // Concatenating a null String gives the word null, which SQL reads as NULL. For
            // example, ("Ann", null) becomes values ('Ann', null, 0, 0), and ("", "Lee") stores an
            // empty first name.
            db.execute("insert into person (firstname, lastname, starred, total) values (" + fn + ", " + ln + ", 0, 0)");

        }
    }

    /**
     * Writes the names and the starred flag but not total, which only updateTotal writes.
     * String.valueOf stores a null name as the text "null".
     */
    public void modifyPerson(Person person) throws IOException {
        db.execute("update person set firstname='" + escapeString(String.valueOf(person.firstname)) + "', lastname='" + escapeString(String.valueOf(person.lastname)) + "', starred=" + (person.starred ? 1 : 0) +" where id=" + person.id);        
    }
    
    public void starPerson(Person person, boolean star) throws IOException {
        // The in-memory flag follows, as modifyPerson writes it back on the next edit.
        person.starred = star;
        db.execute("update person set starred=" + (star ? 1 : 0) + " where id=" + person.id);
    }
    
    /**
     * Gives the rowid of the most recent insert on this connection, or -1 when there is no row.
     * Any later insert, such as a history row, replaces it, so callers read it right after
     * addPerson.
     */
    public int getLastID() throws IOException {
        int id = -1;
        Cursor cur = db.executeQuery("select last_insert_rowid()");
        if (cur.next()) {
            id = cur.getRow().getInteger(0);
        }
        cur.close();
        return id;
    }
    
    /**
     * All history rows, newest first.
     */
    public List<History> getHistory() throws IOException { 
        Cursor cur = db.executeQuery("select timestamp, personid, count, total, notes from history order by timestamp desc");
        ArrayList<History> history = new ArrayList<History>(cur.getColumnCount());
        if (cur.getColumnCount() > 0) {
            while (cur.next()) {
                History record = new History(cur.getRow());
                history.add(record);
            }
        }
        cur.close();
        return history;
    }

    /**
     * One person's rows, newest first, matched by id.
     */
    public List<History> getHistory(Person person) throws IOException {
        Cursor cur = db.executeQuery("select timestamp, personid, count, total, notes from history where personid=" + person.id + " order by timestamp desc");
        ArrayList<History> history = new ArrayList<History>(cur.getColumnCount());
        if (cur.getColumnCount() > 0) {
            while (cur.next()) {
                History record = new History(cur.getRow());
                history.add(record);
            }
        }
        cur.close();
        return history;
    }
    
    /**
     * Sums only negative counts, the decreases, and returns that sum as a positive number. For
     * example, counts -1, -2 and +5 give a sum of -3, so the method returns 3.
     */
    public double getTotalSessions(Person person) throws IOException {
        double result = 0.0;
        Cursor cur = db.executeQuery("select sum(count) from history where personid=" + person.id + " and count<0");
        if (cur.getColumnCount() > 0) {
            if (cur.next()) {
                result = cur.getRow().getDouble(0);                
            }
        }
        cur.close();
        return -result;
    }
    
    /**
     * A note row has count 0 and total 0, so the count<0 filter in getTotalSessions leaves it out.
     */
    public void addNote(Person person, String notes) throws IOException {
        db.execute("insert into history (personid, count, total, timestamp, notes) values (" + person.id + ", 0, 0, " + System.currentTimeMillis() + ", '" + escapeString(notes) + "')");
    }
    
    /**
     * Doubles each single quote, so O'Neil becomes O''Neil. Text without a quote is returned as
     * is. s must not be null, since indexOf is called on it.
     */
    private String escapeString(String s) {
        if (s.indexOf("'") != -1) {
            // then we need to quote this string;
            StringBuilder buf = new StringBuilder(s.length());
            for (int i=0; i<s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\'') { buf.append('\'');}
                buf.append(c);
            }
            s = buf.toString();
        }
        return s;
    }
    
    /**
     * Writes the in-memory total, so the caller changes person.total first.
     */
    public void updateTotal(Person person) throws IOException {
        db.execute("update person set total=" + person.total + " where id=" + person.id);        
    }
    
    /**
     * The total is changed first so the history row records the new balance. For example, total 10
     * and count 3 store a row with count -3 and total 7, then set the person's total to 7.
     */
    public void decrease(Person person, int count) throws IOException {
        person.total -= count;
        db.execute("insert into history (personid, count, total, timestamp, notes) values (" + person.id + ", " + -count + ", " + person.total + ", " + System.currentTimeMillis() + ", null)");
        updateTotal(person);
    }
    
    /**
     * Same steps for fractional amounts: total 2.0 and count 0.5 store -0.5 and 1.5.
     */
    public void decrease(Person person, double count) throws IOException {
        person.total -= count;
        db.execute("insert into history (personid, count, total, timestamp, notes) values (" + person.id + ", " + -count + ", " + person.total + ", " + System.currentTimeMillis() + ", null)");
        updateTotal(person);
    }
    
    /**
     * The count is stored as a positive number. For example, total 7 and count 2 store a row with
     * count 2 and total 9, then set the person's total to 9.
     */
    public void increase(Person person, int  count) throws IOException {
        person.total += count;
        db.execute("insert into history (personid, count, total, timestamp, notes) values (" + person.id + ", " + count + ", " + person.total + ", " + System.currentTimeMillis() + ", null)");
        updateTotal(person);

    }
    
    /**
     * Fractional version of increase: total 1.5 and count 0.25 store 0.25 and 1.75.
     */
    public void increase(Person person, double count) throws IOException {
        person.total += count;
        db.execute("insert into history (personid, count, total, timestamp, notes) values (" + person.id + ", " + count + ", " + person.total + ", " + System.currentTimeMillis() + ", null)");
        updateTotal(person);
    }
}
