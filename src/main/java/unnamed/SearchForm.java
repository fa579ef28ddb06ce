/*
 * A search screen with a query field, a status line and a result list, whose commands are
 * dispatched by label text. Filter lists each result's bytes as a string in id order, so a list
 * position equals the searcher's result id; Locate and Return to map hand a result or null to the
 * game.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import main.Gis;

import multime.MultiME;

public final class SearchForm extends Form implements CommandListener
{
    public TextField filterField = new TextField("", "", 40, TextField.ANY);
    public ChoiceGroup resultList = new ChoiceGroup("", Choice.EXCLUSIVE);
    public StringItem statusItem = new StringItem("", "");

    public Gis game = null;
    public MapSearcher searcher = new MapSearcher(new ResourceLoader());

    public SearchForm(Gis game)
    {
        super("Search");

        this.game = game;

        this.append(filterField);
        this.append(statusItem);
        this.append(resultList);
        this.setCommandListener(this);
        this.addCommand(new Command("Filter", Command.ITEM, 1));
        this.addCommand(new Command("Locate", Command.ITEM, 2));
        this.addCommand(new Command("Quit", Command.ITEM, 3));
        this.addCommand(new Command("Return to map", Command.ITEM, 3));

        // With a null query this only empties the list, so the form opens without searching.
        runSearch(null);
    }

    private void runSearch(String query)
    {
        resultList.deleteAll();

        if (query == null) { return; }

        statusItem.setText("Buscando");

        // The searcher resets the counter to zero and then passes it the running number of matches
        // as they are found.
        int length = searcher.search(query, new FoundCounter(statusItem));

        for (int j = 0; j < length; j++)
        {
            resultList.append(new String(searcher.getResult(j).getBytes()), null);
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
		// When the shared handler reports that it consumed the command, no label is checked here.
		if (MultiME.previewCommandAction(this, command, displayable)) { return; }

        if (command.getCommandType() == Command.ITEM)
        {
            // Labels are compared with the strings given in the constructor, so renaming a command
            // means changing both places.
            if (command.getLabel().equals("Filter"))
            {
                runSearch(filterField.getString());
            }

            if (command.getLabel().equals("Locate"))
            {
                // An empty list gives index -1, which has no entry, so null is passed, just as
                // Return to map does.
                game.showMap(searcher.getResult(resultList.getSelectedIndex()));
            }

            if (command.getLabel().equals("Quit"))
            {
                game.quit();
            }

            if (command.getLabel().equals("Return to map"))
            {
                game.showMap(null);
            }
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("z");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

	static { MultiME.classLoaded("z"); }
}
