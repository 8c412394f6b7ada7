/*
 * Builds the app's main screen: a toolbar with a settings command on the left and an add-person
 * command on the right, above four tabs holding three PeopleList views and the ContactsForm.
 * Selecting a tab, or showing this form again, reloads the selected PeopleList so its rows match
 * current data. The constructor picks the starting tab, registers a welcome tip keyed on the
 * "firsttip" property, and then shows itself. getContactImage treats the ContactsForm as a
 * name-keyed contact cache and asks the device for a photo only when the cached contact has none.
 */
package com.jalrolio.tracker;

import com.codename1.contacts.Contact;
import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Tabs;
import com.codename1.ui.Toolbar;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;

public class ClientTrackerForm extends Form {

    public static final String CANCEL = "Cancel";
    public static final String OK = "OK";
    /**
     * Cleared only when the tip is actually displayed; while "firsttip" is already set it stays
     * true, so each show re-reads the property and displays nothing.
     */
    private boolean firsttime = true;

    private final ContactsForm contactsForm;
    private final Tabs tabs;
    private final PeopleList favoriteList;
    private final PeopleList recentList;
    private final PeopleList clientList;

    public ClientTrackerForm(final ClientTracker tracker) {
        
        super(new BorderLayout());

        contactsForm = new ContactsForm(tracker);

        Toolbar tb = new Toolbar();
        setToolbar(tb);

        tb.setTitle("Client Tracker");
        tb.setTitleCentered(true);

	Style style = UIManager.getInstance().getComponentStyle("TitleCommand");
	FontImage icon = FontImage.createMaterial(FontImage.MATERIAL_SETTINGS, style);
	// The empty label makes the command icon-only; the settings form receives this form as its
	// argument.
	tb.addCommandToLeftBar("", icon, e -> {
		SettingsForm form = new SettingsForm(this);
                form.show();
	});


        icon = FontImage.createMaterial(FontImage.MATERIAL_PERSON_ADD, style);
        tb.addCommandToRightBar("", icon, e -> {
            tracker.addPerson();
        });

        tabs = new Tabs();
        tabs.setScrollableX(true);
        Label.setDefaultTickerEnabled(false);

        tabs.setTabPlacement(Component.TOP);

        this.favoriteList = new PeopleList(tracker, false, true);
        this.recentList = new PeopleList(tracker, true, false);
        this.clientList = new PeopleList(tracker, false, false);

        // Tab order fixes the indices used elsewhere: 0 CLIENTS, 1 FAVORITES, 2 RECENT, 3
        // CONTACTS, so setSelectedIndex(1) and showContactsTab's index 3 depend on it.
        tabs.addTab("CLIENTS", clientList);
        tabs.addTab("FAVORITES", this.favoriteList);
        tabs.addTab("RECENT", this.recentList);
        tabs.addTab("CONTACTS", contactsForm);

        // Only the row of tab headers is kept from scrolling sideways; the tab content itself
        // stays horizontally scrollable.
        tabs.getTabsContainer().setScrollableX(false);

        tabs.addSelectionListener((oldSelected, newSelected) -> {
            Component c = tabs.getTabComponentAt(newSelected);
            // The contacts tab is not reloaded, so its list and any search filter survive
            // switching tabs.
            if(c instanceof PeopleList) {
                PeopleList pl = (PeopleList)c;

                pl.reload();
            }
        });

        this.add(BorderLayout.CENTER, tabs);

        // load the favorites tab by default if there are favorites, otherwise load the contacts tab
        if(this.favoriteList.getCount() > 0) {
            tabs.setSelectedIndex(1);
        } else {
            // With no favorites but some clients, selection stays on index 0; the contacts tab
            // opens only when both lists are empty.
            if(this.clientList.getCount() == 0)
                this.showContactsTab();
        }

        addShowListener(e -> {
            if(firsttime) {
                if (Properties.getInstance().getProperty("firsttip") == null) {
                    firsttime = false;

                    String msg = "Welcome to the Client Tracker. "
                            + "From here you can add clients using the upper right button or add someone from your phone's contacts.";

                    ClientTracker.displayMessage("Welcome!", msg);
                    Properties.getInstance().setProperty("firsttip", "no");
                }
            }
        });

        // Constructing the form therefore also displays it.
        show();
    }

    public void reloadClients() {
        clientList.reload();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onShow() {

        // Covers returning to this form from another screen, where no tab selection event fires.
        Component c = tabs.getSelectedComponent();
        if(c instanceof PeopleList) {
            PeopleList pl = (PeopleList)c;
            pl.reload();
        }

    }

    public void showContactsTab() {
        tabs.setSelectedIndex(3);
    }

    public Image getContactImage(Person person) {
        // The key is person.toString(), which must equal a contact's display name; a person with
        // no matching contact yields a null image.
        Contact contact = contactsForm.getContact(person.toString());

        Image image;

        if(contact == null) {
	    image = null;
        } else {
            if (contact.getPhoto() == null) {
                // The flags ask for the full name and photo only; the refreshed contact is stored
                // back so later calls can reuse its photo.
                contact = Display.getInstance().getContactById(contact.getId(), true, true, false, false, false);

                contactsForm.setContact(person.toString(), contact);
            }

            image = contact.getPhoto();
        }

        return image;
    }

}
