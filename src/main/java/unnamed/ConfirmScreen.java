/*
 * Shows a Yes/No confirmation form with a heading and a message. Yes passes this screen to the
 * callback's onConfirm and then calls goBack, while No puts previousScreen back on the display
 * directly.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import multime.MultiME;

public final class ConfirmScreen extends TimedFormScreen implements CommandListener
{
	private final StringItem label=new StringItem("", "");
	private final StringItem text=new StringItem("", "");
	private final Command yesCommand, noCommand;
	public com.daltalio.daltalio.MapEngine callback=null;

	static {
		MultiME.classLoaded("cf");
	}
	
	public ConfirmScreen()
	{
		super("Confirm");
		yesCommand=new Command("Yes", Command.OK, 101);
		noCommand=new Command("No", Command.CANCEL, 102);
		form.append(label);
		form.append(text);
		form.addCommand(yesCommand);
		form.addCommand(noCommand);
		form.setCommandListener(this);
	}
		
	public final void setHeading(String headline)
	{
		label.setLabel(headline+"\n");
	}
	
	public final void setMessage(String message)
	{
		// The two leading newlines leave blank lines between the heading label and the message
		// body.
		text.setText("\n\n"+message);
	}
	
	/**
	 * Any command other than No counts as Yes, so callback must be assigned before the form is
	 * shown; the preview hook gets the first chance to consume the command.
	 */
	public final void commandAction(Command c, Displayable d) 
	{
		if (MultiME.previewCommandAction(this, c, d)) return;
		else if (c==noCommand) display.setCurrent(previousScreen);
		else
		{
			callback.onConfirm(this);
			goBack();
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("cf");
	}

	public static void staticSuperCleaningRoutine() {}

}
