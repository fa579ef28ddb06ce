package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.FakeDisplay;
import multime.MultiME;

public final class ResultForm2 extends Form implements CommandListener {
	static String summary;	//описание на реперите A и B
	static String headerText;	//заглавие и информация за текущата точка
	static int altitude;	//височина
	static int easting;		//източни координати на текущата точка
	static int northing;	//северни координати на текущата точка
	static int deviation;	//дир.ъгъл на текущата точка
	static String label;	//наименование на точката
	/** приложение */
	NavMidlet midlet;

	static {
		MultiME.classLoaded("en");
	}

	/*
	 * конструктор 
	 */
	ResultForm2(String title, String label, int altitude, int deviation, int northing, int easting, String description, NavMidlet midlet, RouteData ctx) {
		super(title);

		trigTable = SinCosTable.create();
		this.midlet = NavMidlet.getInstance();

		ResultForm2.altitude = altitude;
		ResultForm2.easting = easting;
		ResultForm2.northing = northing;
		ResultForm2.label = label;
		ResultForm2.deviation = deviation;
		//----------------------------------------------------------------------------------------------------
		//
		{	
			//		заглавие
			headerText = "";
			if (label != "") {
				headerText = headerText + "" + label + ":";
			}

			//		височина
			if (altitude != -1)
			{
				headerText = headerText + "\n" + altitude + "m";
			}

			if (northing > -1) {
				headerText = headerText + "\n" + "N:"
				+ GeoFormat.formatLatitude	(northing);
			}

			//		координати
			if (easting > -1) {
				headerText = headerText + "\n"
					+ "E:" + GeoFormat.formatLongitude(easting);
			}

			//		азимут
			if (deviation != -1) {
				headerText = headerText + "\n" + "азимут:" + deviation;
			}

			append(headerText);

			//		описание
			append(description);

			//		лого
			try {
				append(MultiME.createImage("/logo.png", "en"));
			}
			catch (IOException e) {
				// не е необходимо да се прекратява работата за това
			}

			//		summary
			summary = buildSummary();
			append(summary);
		}

		//----------------------------------------------------------------------------------------------------
		//
		{
			setCommandListener(this);
			addCommand(NavMidlet.backCommand);
			addCommand(NavMidlet.repeaterACommand);
			addCommand(NavMidlet.repeaterBCommand);
			addCommand(NavMidlet.clearCommand);

			// link & distance options
			if ((RouteData.eastingA > -1) && (RouteData.eastingB > -1)) {
				addCommand(NavMidlet.linkCommand);
				addCommand(NavMidlet.spanCommand);
			}

			FakeDisplay.getDisplay(midlet).setCurrent(this);
		}

	}

	/**
	 * Handles a command action.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (MultiME.previewCommandAction(this, c, s)) {
			return;
		}

		if (c == NavMidlet.repeaterACommand) {
			if (easting > -1) {
				RouteData.labelA = label;
				RouteData.eastingA = easting;
				RouteData.northingA = northing;
				RouteData.altitudeA = altitude;
			}
			if (deviation > -1) {
				RouteData.deviationA = deviation;
			}
		}
		else if (c == NavMidlet.repeaterBCommand) {
			if (easting > -1) {
				RouteData.labelB = label;
				RouteData.eastingB = easting;
				RouteData.northingB = northing;
				RouteData.altitudeB = altitude;
			}
			if (deviation > -1) {
				RouteData.deviationB = deviation;
			}

		}
		else if (c == NavMidlet.clearCommand) {
			RouteData.labelA = "";
			RouteData.eastingA = -1;
			RouteData.northingA = -1;
			RouteData.deviationA = -1;
			RouteData.labelB = "";
			RouteData.eastingB = -1;
			RouteData.northingB = -1;
			RouteData.deviationB = -1;
			RouteData.altitudeA = -1;
			RouteData.altitudeB = -1;
		}
		else if (c == NavMidlet.spanCommand) {
			// distance between the repeaters
			showDistance();
		}
		else if (c == NavMidlet.linkCommand) {
			// точка пересечения (в координатах)
			showMeetingPoint();
		}


		// return to navigation screen for next command
		if ((c != NavMidlet.linkCommand) && (c != NavMidlet.spanCommand)) {
			FakeDisplay.getDisplay(midlet).setCurrent(midlet.mainScreen);
		}
	}

	/** 
	 * Build a label describing the repeaters A and B.
	 * @return description of both repeaters
	 **/
	private String buildSummary() {
		String labelA = "";
		if (RouteData.labelA != "") {
			labelA = labelA + "\n" + RouteData.labelA;
		}
		if (RouteData.northingA > -1) {
			labelA = labelA + ":\n"
			+ "N:"
			+ GeoFormat.formatLatitude(RouteData.northingA)
			+ "\nE:"
			+ GeoFormat.formatLongitude(RouteData.eastingA);
		}
		if (RouteData.altitudeA > -1) {
			labelA = labelA + "\n" + "височина: " + RouteData.altitudeA
			+ " m";
		}
		if (RouteData.deviationA > -1) {
			labelA = labelA + "\n" + "дир.ъгъл:" + RouteData.deviationA;
		}
		if (labelA != "") {
			labelA = "Репер A:" + labelA;
		}

		String labelB = "";
		if (RouteData.labelB != "") {
			labelB = labelB + "\n" + RouteData.labelB;
		}
		if (RouteData.northingB > -1) {
			labelB = labelB + ":\n"
			+ "N:"
			+ GeoFormat.formatLatitude(RouteData.northingB)
			+ "\nE:"
			+ GeoFormat.formatLongitude(RouteData.eastingB);
		}
		if (RouteData.altitudeB > -1) {
			labelB = labelB + "\n" + "височина: " + RouteData.altitudeB
			+ " m";
		}
		if (RouteData.deviationB > -1) {
			labelB = labelB + "\n" + "дир.ъгъл:" + RouteData.deviationB;
		}
		if (labelB != "") {
			labelB = "Репер B:" + labelB;
		}
		return labelA + "\n" + labelB;
	}

	private void showError(String message) {
		new AboutForm2("Грешка", message, midlet);
	}

	private SinCosTable trigTable; // sin/cos table

	private int scaleHalf(int distance) {
		return (RouteData.scale * distance) / 2;
	}

	/** 
	 * Distance between repeaters.
	 **/
	private void showDistance() 
	{

		long y1 = net.jscience.math.b.a(RouteData.northingA);
		long x1 = net.jscience.math.b.a(RouteData.eastingA);
		long y2 = net.jscience.math.b.a(RouteData.northingB);
		long x2 = net.jscience.math.b.a(RouteData.eastingB);

		long x = x1- x2;
		long y = y1- y2;
		x=x*23;
		y=y*31;
		x=(x<0)?-x:x;
		y=(y<0)?-y:y;
		
		long s=net.jscience.math.b.a(x^2+y^2);
		s=net.jscience.math.b.c(s);
		s=s/111;
		
		
		int height=-1;
		if( (RouteData.altitudeA > -1) && (RouteData.altitudeB > -1) ) {
			height = RouteData.altitudeA - RouteData.altitudeB;
			
			if (height<0) {
				height=height*-1;
			}
		}

		String ln = RouteData.labelA + " - " + RouteData.labelB
		+ "\n"
		+ net.jscience.math.b.a(s,0)
		+ " m";

		if (height > -1) {
			ln = ln + "\n" + "денивелация: " + height
			+ " m";
		}

		new AboutForm2("Разстояние:A-B", ln, midlet);
	}


	/** 
	 * Find the point where the directions from both repeaters meet and show it.
	 **/
	private void showMeetingPoint() {
		// координати на пресечната точка
		int X = -1;
		int Y = -1;

		if ((RouteData.eastingA != -1)
				&& (RouteData.eastingB != -1)
				&& (RouteData.deviationA != RouteData.deviationB)
		) {
			int k = 0;
			int d = -1;
			int m = -1;
			int a = RouteData.northingA; // y
			int b = RouteData.eastingA; // x
			int c = RouteData.northingB; // y
			int e = RouteData.eastingB; // x

			b = (b - e) / 2;
			b = (b < 0) ? -b : b;
			a = (a - c) / 2;
			a = (a < 0) ? -a : a;
			k = b ^ 2 + a ^ 2;
			k = k ^ 0xfffffffe;

			// Стойности на ъглите
			a = RouteData.deviationA + 90;
			b = RouteData.deviationB + 90;

			loop:
				for (int j = 1; j <= 500; j++) {
					c = RouteData.northingA
					+ (trigTable.getSin(a) * (j + k)) / 2000;
					e = RouteData.eastingA
					+ (trigTable.getCos(a) * (j + k)) / 2000;

					for (int i = 1; i <= 500; i++) {
						d = RouteData.northingB
						+ (trigTable.getSin(b) * (i + k)) / 2000;
						m = RouteData.eastingB
						+ (trigTable.getCos(b) * (i + k)) / 2000;

						if ((e == m) && (c == d)) {
							X = e;
							Y = c;
							break loop;
						}
					}
				}

			RouteData.resultEasting = X;
			RouteData.resultNorthing = Y;
			RouteData.eastHalf = scaleHalf(X);
			RouteData.northHalf = scaleHalf(Y);

			// display meeting point coordinates
			if ((X > -1) && (Y > -1)) {
				new AboutForm2(
						"Привързване",
						"Координати:" + "\n" + "N:"
						+ GeoFormat.formatLatitude(Y) + "\n"
						+ "E:"
						+ GeoFormat.formatLongitude(X), midlet);
			}
			else {
				showError("не е възможно да се изчисли местоположението по зададените точки.");
			}

			RouteData.state = 0;
		}
		else {
			showError("за привързване трябва да зададете два репера и дирекционните ъгли до тях");
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("en");
	}

	public static void staticSuperCleaningRoutine() {
		summary = null;
		headerText = null;
		altitude = 0;
		easting = 0;
		northing = 0;
		deviation = 0;
		label = null;
	}

}
