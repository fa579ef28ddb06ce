/*
 * Main object of the navigator MIDlet. The constructor creates a Catalog and stores itself in the
 * static instance that getInstance returns, and startApp then creates the MapScreen. mode is
 * compared by reference against the shared static commands: selectPoint acts only while mode is
 * cmdOrient, making the map current and calling showPointInfo. showPointInfo collects the point's
 * links into text, opens a ResultForm with the point's fields and has the map show the point. quit
 * ends the MIDlet and drops the instance.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class GeoNavigator extends FakeMIDlet
{
	static
	{
		MultiME.classLoaded("GeoNavigator");
	}

	/**
	 * Set by the constructor, read through getInstance, and cleared by quit and
	 * staticSuperCleaningRoutine.
	 */
	private static GeoNavigator instance = null;
	/**
	 * Compared by reference with cmdOrient in selectPoint, so it must hold that exact static
	 * object.
	 */
	Command mode;
	
    /**
     * MIDP orders commands of one type by priority, lowest first. Several commands here share a
     * priority: cmdData and cmdRepairA at 5, and cmdLink and cmdDistanceAB at 8.
     */
    static Command cmdBack = new Command("Назад", Command.BACK, 1),
      			   cmdOrient = new Command("Ориентир", Command.ITEM, 2),
      			   cmdApproach = new Command("Приближи", Command.ITEM, 3),
      			   cmdDistant = new Command("Отдалечи", Command.ITEM, 4),
      			   cmdData = new Command("Данни", Command.ITEM, 5),
      			   cmdRepairA = new Command("=Репер A", Command.ITEM, 5),
      			   cmdRepairB = new Command("=Репер B", Command.ITEM, 6),
      			   cmdCoords = new Command("Координати", Command.ITEM, 7),
      			   cmdLink = new Command("Привързване", Command.ITEM, 8),
      			   cmdDistanceAB = new Command("Разстояние A-B", Command.ITEM, 8),
      			   cmdClear = new Command("Изчисти", Command.ITEM, 9),
      			   cmdPosition = new Command("Позиция", Command.ITEM, 10),
      			   cmdMap = new Command("Карта", Command.ITEM, 11),
      			   cmdAzimuth = new Command("Азимут", Command.ITEM, 12),
      			   cmdGrid = new Command("Мрежа", Command.ITEM, 13),
      			   cmdCompass = new Command("Компас", Command.ITEM, 14),
      			   cmdRelief = new Command("Релеф", Command.ITEM, 15),
      			   cmdInfo = new Command("Инфо", Command.ITEM, 16),
      			   cmdExit = new Command("Изход", Command.BACK, 17),
      			   cmdSelect = new Command("Избери", Command.ITEM, 1),
				   cmdSearch = new Command("Търси", Command.ITEM, 2);

    MapScreen mapScreen;

	public GeoNavigator()
	{
		// The Catalog object is not kept here; showPointInfo reads its links from
		// Catalog.instance.
		new Catalog();
		instance = this;
    }

	static GeoNavigator getInstance()
	{
		return instance;
    }
    
	public final void selectPoint(Place point)
	{
		if (mode == cmdOrient)
		{
			FakeDisplay.getDisplay(this).setCurrent(mapScreen);
			showPointInfo(point);
		}
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
		// mapScreen stays null until startApp, and both selectPoint and showPointInfo use it.
		mapScreen = new MapScreen(this);
    }

    public final void showAbout()
    {
      new AboutForm("About",
        "Mobile GeoNavigator\nPLANA and LOZENSKA\nver. 2006-4\nFREEWARE\ndo not sell\n\u00A9 Jane Doe\njane.doe@mail.example\n" +
        "get more from:\nwww.geomaps.example", this);
    }

    public final void quit()
    {
      destroyApp(true);
      notifyDestroyed();
      // Cleared after notifyDestroyed, so getInstance returns null from then on.
      instance = null;
    }

    final void showPointInfo(Place point)
    {
      Link[] links = Catalog.instance.links;
      String linkz = "";

      // Each link with the point at either end adds a line naming the other end. Its duration and
      // distance follow, each only when it is not negative and each followed by a comma.
      for (int i = 0; i < links.length ; i++)
      {
        if (links[i].from == point.name ||
          links[i].to == point.name)
        {
          linkz += "\n" + (links[i].from == point.name? links[i].to: links[i].from) + ":";

          if (links[i].duration > -1)
            linkz += " " + Formatter.formatDuration(links[i].duration) + ",";

          if (links[i].distance > -1)
            linkz += " " + Formatter.formatDistance(links[i].distance) + ",";
        }
      }

      if (linkz != "")
        linkz = "\u043F\u0440\u0435\u0445\u043E\u0434\u0438 \u0434\u043E:" + linkz;

      new ResultForm("\u0413\u0435\u043E \u0434\u0430\u043D\u043D\u0438:",
        point.name, point.height, -1, point.width, point.index, linkz, this, mapScreen);
      // The map is told to show the point after the result form has been created.
      mapScreen.showPoint(point);
    }

    /**
     * Rebuilds every command with the same label, type and priority. Reference checks such as the
     * one in selectPoint match only the objects now held in these fields.
     */
    public static void staticClinitSuperClone()
    {
      MultiME.classLoaded("GeoNavigator");
      instance = null;
      cmdBack = new Command("Назад", Command.BACK, 1);
      cmdOrient = new Command("Ориентир", Command.ITEM, 2);
      cmdApproach = new Command("Приближи", Command.ITEM, 3);
      cmdDistant = new Command("Отдалечи", Command.ITEM, 4);
      cmdData = new Command("Данни", Command.ITEM, 5);
      cmdRepairA = new Command("=Репер A", Command.ITEM, 5);
      cmdRepairB = new Command("=Репер B", Command.ITEM, 6);
      cmdCoords = new Command("Координати", Command.ITEM, 7);
      cmdLink = new Command("Привързване", Command.ITEM, 8);
      cmdDistanceAB = new Command("Разстояние A-B", Command.ITEM, 8);
      cmdClear = new Command("Изчисти", Command.ITEM, 9);
      cmdPosition = new Command("Позиция", Command.ITEM, 10);
      cmdMap = new Command("Карта", Command.ITEM, 11);
      cmdAzimuth = new Command("Азимут", Command.ITEM, 12);
      cmdGrid = new Command("Мрежа", Command.ITEM, 13);
      cmdCompass = new Command("Компас", Command.ITEM, 14);
      cmdRelief = new Command("Релеф", Command.ITEM, 15);
      cmdInfo = new Command("Инфо", Command.ITEM, 16);
      cmdExit = new Command("Изход", Command.BACK, 17);
      cmdSelect = new Command("Избери", Command.ITEM, 1);
      cmdSearch = new Command("Търси", Command.ITEM, 2);
    }

    public static void staticSuperCleaningRoutine()
    {
      // Only the instance is cleared; the commands are left as they are.
      instance = null;
    }

}
