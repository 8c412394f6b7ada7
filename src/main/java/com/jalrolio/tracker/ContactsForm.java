/*
 * Tab content that lists the device's contacts alphabetically, with a heading label for each first
 * letter, a column of letters on the right and a search bar on top. The constructor loads every
 * contact once into allContacts and a display-name map; initialize rebuilds the letter column and
 * the list from any array, and filter reuses it to show search results. A single actionPerformed
 * handles every event: clearing the "Search" hint, running searches, jumping to a heading from a
 * letter, and, when a contact is tapped, offering to open the matching client or add a new one
 * through ClientTrackerDB. getContact and setContact let ClientTrackerForm use the name map as a
 * photo cache.
 */
package com.jalrolio.tracker;

import com.codename1.components.ScaleImageButton;
import com.codename1.contacts.Contact;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ContactsForm extends Container implements ActionListener {

    private Container contactsContainer;
    private Container letters;
    private ScaleImageButton searchButton;
    private TextField searchField;
    /**
     * shortcutMap maps each letter's text to its heading in the list; contactsMap is keyed by
     * display name, so of two contacts with the same name only the last one put is kept.
     */
    private HashMap<String, Label> shortcutMap = new HashMap<>();
    private HashMap<String, Contact> contactsMap = new HashMap<>();
    private ClientTracker tracker;
    private Contact[] allContacts;

    public ContactsForm(ClientTracker tracker) {
        super(new BorderLayout());
        this.tracker = tracker;
        
        // The flags request full names but no photos; ClientTrackerForm.getContactImage fetches a
        // photo later when it needs one.
        allContacts = Display.getInstance().getAllContacts(false, true, false, false, false, false);

        for(Contact contact: allContacts) {
            contactsMap.put(contact.getDisplayName(), contact);
        }
        
        initSearchBar();
        initialize(allContacts);
    }
    
    private void initialize(Contact[] contacts) {
        // Each rebuild removes the previous letter column and list before adding new ones to the
        // EAST and CENTER regions.
        if(letters != null) {
            removeComponent(letters);
        }
        if(contactsContainer != null) {
            removeComponent(contactsContainer);
        }
        
        letters = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        contactsContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        contactsContainer.setScrollableY(true);
        
        // Starting at 0, which no letter equals, makes the first contact open a heading; for
        // sorted names "Amy Lee", "Ann Roe", "Bob Fox", headings A and B appear before Amy and
        // Bob.
        int lastLetter = 0;
        
        // Sorting happens in place, so passing allContacts reorders that field. Headings below
        // rely on this order to group equal first letters, so a missing first name sorts by the
        // family name, as its heading does.
        Arrays.sort(contacts, (c1, c2) -> ((c1.getFirstName() == null ? "" : c1.getFirstName()+" ")+c1.getFamilyName()).compareTo(
                (c2.getFirstName() == null ? "" : c2.getFirstName()+" ")+c2.getFamilyName()));
        
        for (int i = 0 ; i < contacts.length ; i++) {
            
            if(contacts[i] != null) {
                
                char c;
                if(contacts[i].getFirstName() == null) {
                    if(contacts[i].getFamilyName() == null) {
                        // A contact with no first or family name is grouped under a blank heading.
                        c = ' ';
                    } else {
                        c = contacts[i].getFamilyName().charAt(0);
                    }
                } else {
                    c = contacts[i].getFirstName().charAt(0);
                }

                String contactName = contacts[i].getDisplayName();

                contactsMap.put(contactName, contacts[i]);

                // A heading is added only when the first letter changes, which relies on the sort
                // above.
                if(c != lastLetter) {
                    lastLetter = c;

                    String letter = String.valueOf(c);

                    Label letterLabel = new Label(letter);

                    Style style = letterLabel.getAllStyles();

                    style.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), true);
                    style.setPaddingUnit(Style.UNIT_TYPE_DIPS);
                    style.setPaddingLeft(2);
                    style.setPaddingRight(2);
                    style.setPaddingTop(0);
                    style.setPaddingBottom(0);

                    letters.add(letterLabel);
                    // Registering both pressed and dragged events means sliding a finger down the
                    // column jumps to each letter as it is passed.
                    letterLabel.addPointerPressedListener(this);
                    letterLabel.addPointerDraggedListener(this);

                    Label contactLetterLabel = new Label(letter);

                    style = contactLetterLabel.getAllStyles();

                    // Swapping the foreground and background colours and making the background
                    // fully opaque (255) renders headings inverted, so they stand apart from
                    // contact rows.
                    int bg = style.getBgColor();
                    int fg = style.getFgColor();

                    style.setBgColor(fg, true);
                    style.setFgColor(bg, true);

                    style.setBgTransparency(255, true);

                    style.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), true);

                    // Each rebuild overwrites the entry for every letter present, so the letter
                    // column scrolls to the heading in the current list.
                    shortcutMap.put(letter, contactLetterLabel);

                    contactsContainer.add(contactLetterLabel);
                }

                Label contactLabel = new Label(contactName);

                // Contact rows respond on release, while letters respond on press and drag;
                // actionPerformed tells them apart by text length.
                contactLabel.addPointerReleasedListener(this);

                Style style = contactLabel.getAllStyles();
                style.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), true);

                contactsContainer.add(contactLabel);

            }
            
        }
        
                
        add(BorderLayout.EAST, letters);
        add(BorderLayout.CENTER, contactsContainer);

        // A search rebuilds the list on the shown form, which must lay it out again.
        revalidate();
        
    }
    
    private void initSearchBar() {
        
        Container searchbar = new Container(); 
        // "Search" is the initial text, used as a hint and removed on the first tap.
        searchField = new TextField("Search");
        searchField.addActionListener(this);
        searchField.addPointerReleasedListener(this);

        Style iconStyle = getUIManager().getComponentStyle("Button");
        // The icon takes the Button style at a size of 5 mm.
        FontImage image = FontImage.createMaterial(FontImage.MATERIAL_SEARCH, iconStyle, 5);
        searchButton = new ScaleImageButton(image);
        searchButton.addActionListener(this);
        
        searchbar.add(searchButton);
        searchbar.add(searchField);
        add(BorderLayout.NORTH, searchbar);
        
    }
    
    private void filter(String text) {
        ArrayList<Contact> match = new ArrayList<>();
        for(Contact contact: allContacts) {
            // The caller has already lowercased the text, so this is a case-insensitive substring
            // match; "an" matches both "Joanne" and "Dan Roe".
            if(contact.getDisplayName().toLowerCase().indexOf(text) != -1) {
                match.add(contact);
            }
        }
        Contact[] result = new Contact[match.size()];
        match.toArray(result);
        // filter passes a new array, so it is the results that get sorted and allContacts keeps
        // its order.
        initialize(result);
    }
    
    public Contact getContact(String name) {
        return contactsMap.get(name);
    }
    
    public void setContact(String name, Contact contact) {
        contactsMap.put(name, contact);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Tapping the field clears it only while it still shows the hint, so text the user typed
        // is kept.
        if(e.getEventType().equals(ActionEvent.Type.PointerReleased) && e.getSource().equals(searchField)) {
            if("Search".equals(searchField.getText())) {
                searchField.setText("");
            }
        }else if(e.getSource().equals(searchField) || e.getSource().equals(searchButton)) {
            if(searchField.getText().length() > 0) {
                filter(searchField.getText().toLowerCase());
            } else {
                initialize(allContacts);
            }
        } else if(e.getSource() instanceof Label) {
            Label label = (Label)e.getSource();
            String text = label.getText();
            // Text of exactly one character marks a letter label, which scrolls the list to that
            // letter's heading.
            if (text.length() == 1) {
                contactsContainer.scrollComponentToVisible(shortcutMap.get(text));
            } else {
                Contact contact = contactsMap.get(text);
                Person person = null;
                try {
                    // The lookup tells whether this contact is already a client.
                    person = ClientTrackerDB.getInstance().getPerson(contact);
                } catch(IOException ioe) {
                    ClientTracker.handleException("Unable to find contact "+contact.getDisplayName()+" in DB: ", ioe);
                }

                if(person != null) {
                    // Agreeing opens that client's history through showPerson.
                    if(ClientTracker.displayQuestion(text + " is already a client", "Would you like to see "+contact.getFirstName() +"'s client history?")) {
                        tracker.showPerson(person.id);
                    }
                } else {
                    if(ClientTracker.displayQuestion("Add "+ text + "?", "Would you like to add " + text + " to your client list?")) {
                        // A display name missing from contactsMap leaves contact null, and the add
                        // is abandoned with an error.
                        if(contact == null) {
                            ClientTracker.displayError("Something went wrong, unable to find contact for '"+text+"'");
                            return;
                        }
                        try {
                            ClientTrackerDB.getInstance().addPerson(contact.getFirstName(), contact.getFamilyName());

                            // The new person is found by the contact's names, as addPerson inserts
                            // no one for a contact without names.
                            person = ClientTrackerDB.getInstance().getPerson(contact);

                            // If the lookup finds no one, no client screen opens.
                            if (person != null) {
                                tracker.showPerson(person.id);
                            }

                        } catch(IOException ioe) {
                            ClientTracker.handleException("Unable to add contact "+text+": ", ioe);
                        }
                    }
                }
            }
        }
    }
}
