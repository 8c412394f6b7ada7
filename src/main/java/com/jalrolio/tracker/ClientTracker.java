/*
 * Runs the application lifecycle and the shared dialogs. init loads the theme. start builds the
 * main and person forms on first launch, or reshows the form that stop saved. The other methods
 * are called from the forms to switch screens, show messages and add or edit people through
 * ClientTrackerDB. Failed database calls are reported through handleException, which puts them in
 * an error dialog.
 */
package com.jalrolio.tracker;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.FlowLayout;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.table.TableLayout;
import com.codename1.ui.util.Resources;

import java.io.IOException;

public class ClientTracker {

    /**
     * Command names for the dialog buttons. displayQuestion and addPerson compare the chosen
     * command's name against these to learn which button was pressed.
     */
    public static final String CANCEL = "Cancel";
    public static final String OK = "OK";
    private ClientTrackerForm mainForm;
    private PersonForm personForm;
    private Form current;
    private Resources theme;
    private boolean firsttime = true;

    /**
     * getResources returns null until this has run, so it must come before start.
     */
    public void init(Object context) {
        theme = UIManager.initFirstTheme("/theme");
        
        Toolbar.setGlobalToolbar(false);         
    }

    public Resources getResources() {
        return theme;
    }
    
    /**
     * current is non-null only after stop saved a form. On first launch both forms are built once
     * and reused for the rest of the run.
     */
    public void start() {
        if(current != null){
            current.show();
        } else {
            personForm = new PersonForm(this);
            mainForm = new ClientTrackerForm(this);
            mainForm.show();
        }
    }

    /**
     * Delegates to the main form, so it works only after start has created it.
     */
    public Image getContactImage(Person person) {
        return mainForm.getContactImage(person);
    }
    
    /**
     * The single personForm is reloaded with the given id and shown again, rather than a new form
     * being built for each person.
     */
    public void showPerson(int personid) {
        personForm.setPerson(personid);
        personForm.show();
    }
    
    public void showMain() {
        mainForm.showBack();
    }
    
    /**
     * Dialog.show is modal and blocks until a button is chosen. The method returns true only when
     * the chosen command is OK.
     */
    public static boolean displayQuestion(String title, String msg) {
        Command choice = Dialog.show(title, msg, new Command[] { new Command(OK), new Command(CANCEL) }, Dialog.TYPE_CONFIRMATION, null, 0);
        return OK.equals(choice.getCommandName());
    }
    
    /**
     * A read-only TextArea is used so that long text wraps inside the dialog. The button disposes
     * only this dialog.
     */
    public static void displayMessage(String title, String msg) {
        final Dialog dialog = new Dialog(title);
        Container cont = new Container(new BorderLayout());
        TextArea text = new TextArea(msg);
        text.setEditable(false);
        text.setUIID("DialogBody");
        cont.add(BorderLayout.CENTER, text);
        Button ok = new Button("Got it");
        ok.addActionListener((e) -> {
            dialog.dispose();
        });
        cont.add(BorderLayout.SOUTH, Container.encloseIn(new FlowLayout(Component.CENTER), ok));
        dialog.addComponent(cont);
        // A message taller than the screen, such as a long log, scrolls to its button.
        dialog.setScrollableY(true);
        dialog.setDialogType(Dialog.TYPE_INFO);
        dialog.show();
    }
    
    /**
     * Same layout as displayMessage, but with the error dialog type and no vertical scrolling.
     */
    public static void displayError(String err) {
        final Dialog dialog = new Dialog("Error");
        Container cont = new Container(new BorderLayout());
        TextArea text = new TextArea(err);
        text.setEditable(false);
        text.setUIID("DialogBody");
        cont.add(BorderLayout.CENTER, text);
        Button ok = new Button("OK");
        ok.addActionListener((e) -> {
            dialog.dispose();
        });
        cont.add(BorderLayout.SOUTH, Container.encloseIn(new FlowLayout(Component.CENTER), ok));
        dialog.addComponent(cont);
        dialog.setDialogType(Dialog.TYPE_ERROR);
        dialog.show();
    }
    
    /**
     * Appends the message and the exception's toString to a fixed request for a screenshot, then
     * shows the result as an error.
     */
    public static void handleException(String msg, Exception e) {
        displayError("Please take a screen snapshot of this error and send it to Sam along with an explanation of what happened to get to this error, thanks!\n" + msg + " " + e);        
    }
    
    /**
     * Blocks on a modal dialog that holds two name fields and a contacts button. A new person is
     * inserted and opened only when OK is chosen and at least one name is typed.
     */
    public void addPerson() {
        Button fromContactsButton = new Button("Add Person From Contacts");
        TextField firstName = new TextField(20);
        TextField lastName = new TextField(20);
        // Four rows by two columns: two label and field pairs, and then the button, which spans
        // both columns to fill a whole row.
        TableLayout layout = new TableLayout(4,2);
        Container container = new Container(layout);
        container.add("First Name");
        container.add(firstName);
        container.add("Last Name");
        container.add(lastName);
        container.add(layout.createConstraint().horizontalSpan(2), fromContactsButton);
        fromContactsButton.addActionListener( (event) -> {
            mainForm.showContactsTab();
            // walk up the hierarchy to close the enclosing dialog
            Component c = event.getComponent().getParent();
            // Climbs at most 10 ancestor levels from the button's parent and disposes every Dialog
            // it meets. The loop stops early when it reaches a null parent, for example button,
            // then container, then dialog content, then dialog.
            for (int i = 0; i < 10; i++) {
                if (c instanceof Dialog) {
                    ((Dialog)c).dispose();
                }
                c = c.getParent();
                if (c == null) {break;}
            }
        });
        Command command = Dialog.show("Add Person", container, new Command[] {new Command(CANCEL), new Command(OK)});
        // With both names empty addPerson inserts nothing, so there is no new person to open.
        if (command != null && OK.equals(command.getCommandName()) && (firstName.getText().length() > 0 || lastName.getText().length() > 0)) {
            // user clicked "OK"
            try {
                ClientTrackerDB.getInstance().addPerson(firstName.getText(), lastName.getText());
            } catch (IOException e) {
                handleException("Failed to add person ", e);
                // Returning here keeps the code from opening whatever id the last earlier insert
                // produced.
                return;
            }
            try {
                // This must run right after the insert: last_insert_rowid then holds the new
                // person's id.
                int id = ClientTrackerDB.getInstance().getLastID();
                showPerson(id);
            } catch (IOException e) {
                handleException("Failed to get last ID ", e);
            }
        }
    }
    
    /**
     * Static because it needs only the Person and the database. Cancel leaves the person
     * unchanged. OK copies the fields into the object and then writes them with modifyPerson.
     */
    public static void editPerson(Person person) {
        // Labels sit in the first column and fields in the second.
        Container cont = new Container(new TableLayout(2,2));
        TextField firstName = new TextField(person.firstname);
        TextField lastName = new TextField(person.lastname);
        cont.add(new Label("First Name"));
        cont.add(firstName);
        cont.add(new Label("Last Name"));
        cont.add(lastName);
        Command ok = Command.create("OK", null, (evt) -> {
            person.firstname = firstName.getText();
            person.lastname = lastName.getText();
            try {
                ClientTrackerDB.getInstance().modifyPerson(person);
            } catch (IOException e) {
                handleException("Failed to edit person ", e);
            }
        });
        Dialog.show("Edit Person", cont, new Command[] { new Command(CANCEL), ok});
    }
    
    /**
     * Saves the visible form so that start can reshow it. If a dialog is open, it is disposed
     * first and the form beneath it is saved instead.
     */
    public void stop() {
        current = Display.getInstance().getCurrent();
        if (current instanceof Dialog){
            ((Dialog)current).dispose();
            current = Display.getInstance().getCurrent();
        }
    }
    
    /**
     * Closes the shared database. After this call, getInstance still returns the same object.
     */
    public void destroy() {
        try {
            ClientTrackerDB.getInstance().close();
        } catch (IOException e) {
            handleException("Error closing database: ", e);
        }
    }

}
