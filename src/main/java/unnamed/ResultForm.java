/*
 * Shows the details of one map point together with a summary of the two reference marks A and B
 * held in MapScreen's static fields. The details are name, elevation, coordinates, azimuth,
 * description and a logo. Its commands copy the point into mark A or B or clear both marks. When
 * both marks exist, they can also compute the A-B distance or locate a point where the marks'
 * bearings cross. The point's values live in static fields because commandAction reads them after
 * construction.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.FakeDisplay;
import multime.MultiME;

public final class ResultForm extends Form implements CommandListener {
	GeoNavigator navigator;

	static String summary;
	/**
	 * Sine and cosine lookup that computeIntersection uses to step along the bearings.
	 */
	private TrigTable trig;
	static String header;
	/**
	 * Static copies of the constructor's point values; each new ResultForm overwrites them, so
	 * they describe the most recently built form.
	 */
	static int elevation;
	static int east;
	static int north;
	static int angle;
	static String name;

	/**
	 * -1 marks an unset elevation or angle, and a negative north or east counts as unset. The
	 * navigator argument is not stored; the constructor takes the singleton instead.
	 */
	ResultForm(final String title, final String name, final int elevation, final int angle, final int north, final int east,
			final String description, final GeoNavigator navigator, final MapScreen mapScreen) {
		super(title);
		this.trig = TrigTable.create();
		this.navigator = GeoNavigator.getInstance();
		ResultForm.elevation = elevation;
		ResultForm.east = east;
		ResultForm.north = north;
		ResultForm.name = name;
		ResultForm.angle = angle;
		header = "";
		// Each header line is added only when its value is set, so a point without coordinates
		// shows just what is known.
		if (name != "") {
			header = header + "" + name + ":";
		}
		if (elevation != -1) {
			header = header + "\n" + elevation + "m";
		}
		if (north > -1) {
			header = header + "\nN:" + Formatter.formatLatitude(north);
		}
		if (east > -1) {
			header = header + "\nE:" + Formatter.formatLongitude(east);
		}
		if (angle != -1) {
			header = header + "\nазимут:" + angle;
		}
		append(header);
		append(description);
		try {
			append(MultiME.createImage("/logo.png", "dn"));
		} catch (IOException e) {
		}
		// Built after the header from the mark values as they stand at construction time.
		ResultForm.summary = this.buildSummary();
		append(ResultForm.summary);
		this.setCommandListener(this);
		this.addCommand(GeoNavigator.cmdBack);
		this.addCommand(GeoNavigator.cmdRepairA);
		this.addCommand(GeoNavigator.cmdRepairB);
		this.addCommand(GeoNavigator.cmdClear);
		// Distance and intersection are offered only when both marks have an east coordinate.
		if (MapScreen.markAX > -1 && MapScreen.markBX > -1) {
			this.addCommand(GeoNavigator.cmdLink);
			this.addCommand(GeoNavigator.cmdDistanceAB);
		}
		FakeDisplay.getDisplay(navigator).setCurrent(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			if (command == GeoNavigator.cmdRepairA) {
				// A point without coordinates leaves the mark's position untouched, but its angle
				// can still be copied.
				if (ResultForm.east > -1) {
					MapScreen.nameA = ResultForm.name;
					MapScreen.markAX = ResultForm.east;
					MapScreen.markAY = ResultForm.north;
					MapScreen.altitudeA = ResultForm.elevation;
				}
				if (ResultForm.angle > -1) {
					MapScreen.bearingA = ResultForm.angle;
				}
			} else if (command == GeoNavigator.cmdRepairB) {
				if (ResultForm.east > -1) {
					MapScreen.nameB = ResultForm.name;
					MapScreen.markBX = ResultForm.east;
					MapScreen.markBY = ResultForm.north;
					MapScreen.altitudeB = ResultForm.elevation;
				}
				if (ResultForm.angle > -1) {
					MapScreen.bearingB = ResultForm.angle;
				}
			} else if (command == GeoNavigator.cmdClear) {
				// Resets every mark field to its unset value: empty names, and -1 for positions,
				// bearings and altitudes.
				MapScreen.nameA = "";
				MapScreen.markAX = -1;
				MapScreen.markAY = -1;
				MapScreen.bearingA = -1;
				MapScreen.nameB = "";
				MapScreen.markBX = -1;
				MapScreen.markBY = -1;
				MapScreen.bearingB = -1;
				MapScreen.altitudeA = -1;
				MapScreen.altitudeB = -1;
			} else if (command == GeoNavigator.cmdDistanceAB) {
				this.showDistance();
			} else if (command == GeoNavigator.cmdLink) {
				this.computeIntersection();
			}
			// Distance and intersection open their own result forms, so they must not switch back
			// to the map here; every other handled command, including back, returns to the map
			// screen.
			if (command != GeoNavigator.cmdLink && command != GeoNavigator.cmdDistanceAB) {
				FakeDisplay.getDisplay(this.navigator).setCurrent(this.navigator.mapScreen);
			}
		}
	}

	private String buildSummary() {
		String line1 = "";
		if (MapScreen.nameA != "") {
			line1 = line1 + "\n" + MapScreen.nameA;
		}
		if (MapScreen.markAY > -1) {
			line1 = line1 + ":\nN:" + Formatter.formatLatitude(MapScreen.markAY) + "\nE:" + Formatter.formatLongitude(MapScreen.markAX);
		}
		if (MapScreen.altitudeA > -1) {
			line1 = line1 + "\nвисочина: " + MapScreen.altitudeA + " m";
		}
		if (MapScreen.bearingA > -1) {
			line1 = line1 + "\nдир.ъгъл:" + MapScreen.bearingA;
		}
		// A block gets its heading only if some part of it was set; the two blocks are joined with
		// a newline even when both are empty.
		if (line1 != "") {
			line1 = "Репер A:" + line1;
		}
		String line2 = "";
		if (MapScreen.nameB != "") {
			line2 = line2 + "\n" + MapScreen.nameB;
		}
		if (MapScreen.markBY > -1) {
			line2 = line2 + ":\nN:" + Formatter.formatLatitude(MapScreen.markBY) + "\nE:" + Formatter.formatLongitude(MapScreen.markBX);
		}
		if (MapScreen.altitudeB > -1) {
			line2 = line2 + "\nвисочина: " + MapScreen.altitudeB + " m";
		}
		if (MapScreen.bearingB > -1) {
			line2 = line2 + "\nдир.ъгъл:" + MapScreen.bearingB;
		}
		if (line2 != "") {
			line2 = "Репер B:" + line2;
		}
		String result = line1 + "\n" + line2;
		return result;
	}

	private void showError(final String message) {
		new AboutForm("Грешка", message, this.navigator);
	}

	private int halfSpacing(final int n) {
		// Multiplies by the current zoom level, then halves with integer division: zoom 3 and n
		// 101 give 151.
		return MapScreen.zoomLevel * n / 2;
	}

	/**
	 * East and north differences (arc seconds) are made absolute and scaled by 23 and 31 metres
	 * before they are combined.
	 */
	private void showDistance() {
		final long northA = net.jscience.math.MathFP.toFP(MapScreen.markAY);
		final long eastA = net.jscience.math.MathFP.toFP(MapScreen.markAX);
		final long northB = net.jscience.math.MathFP.toFP(MapScreen.markBY);
		// Differences are in arc seconds and scaled to metres: 10 seconds east and 0 north give
		// sqrt(230²) = 230 m.
		long deltaEast = (eastA - net.jscience.math.MathFP.toFP(MapScreen.markBX)) * 23L;
		if (deltaEast < 0L) {
			deltaEast *= -1L;
		}
		long deltaNorth = (northA - northB) * 31L;
		if (deltaNorth < 0L) {
			deltaNorth *= -1L;
		}
		final long distanceMeters = net.jscience.math.MathFP.sqrt(net.jscience.math.MathFP.mul(deltaEast, deltaEast) + net.jscience.math.MathFP.mul(deltaNorth, deltaNorth));
		// -1 means unknown, so the elevation difference is reported only when both altitudes are
		// set.
		int elevationDiff = -1;
		if (MapScreen.altitudeA > -1 && MapScreen.altitudeB > -1) {
			elevationDiff = MapScreen.altitudeA - MapScreen.altitudeB;
			if (elevationDiff < 0) {
				elevationDiff *= -1;
			}
		}
		String message = MapScreen.nameA + " - " + MapScreen.nameB + "\n" + net.jscience.math.MathFP.toString(distanceMeters, 0) + " m";
		if (elevationDiff > -1) {
			message = message + "\nденивелация: " + elevationDiff + " m";
		}
		new AboutForm("Разстояние:A-B", message, this.navigator);
	}

	private void computeIntersection() {
		// Needs both marks and two different bearings; equal bearings would give parallel rays.
		if (MapScreen.markAX == -1 || MapScreen.markBX == -1 || MapScreen.bearingA == MapScreen.bearingB) {
			this.showError("за привързване трябва да зададете два репера и дирекционните ъгли до тях");
			return;
		}
		int intersectionEast = -1;
		int intersectionNorth = -1;
		int pointCrossingIndex = 0;
		int projectedEast = -1;
		int crossX = 0;
		int projectedNorth = -1;
		final int northA = MapScreen.markAY;
		final int eastA = MapScreen.markAX;
		final int northB = MapScreen.markBY;
		final int eastB = MapScreen.markBX;
		int eastDelta = (eastA - eastB) / 2;
		if (eastDelta < 0) {
			eastDelta *= -1;
		}
		int northDelta = (northA - northB) / 2;
		if (northDelta < 0) {
			northDelta *= -1;
		}
		int crossY = 0;
		// Half the distance between the references, in arc seconds.
		final int pointDistance = (int) net.jscience.math.MathFP.toLong(net.jscience.math.MathFP.sqrt(
				net.jscience.math.MathFP.toFP((long) eastDelta * eastDelta + (long) northDelta * northDelta)));
		final int projectionA = MapScreen.bearingA + 90;
		final int projectionB = MapScreen.bearingB + 90;
		// step along both bearings until the two rays meet in a common point
		for (int i = 1; i <= 500; ++i) {
			final int projNorth = northA + this.trig.getY(projectionA) * (i + pointDistance) / 2000;
			final int projEast = eastA + this.trig.getX(projectionA) * (i + pointDistance) / 2000;
			for (int j = 1; j <= 500; ++j) {
				projectedNorth = northB + this.trig.getY(projectionB) * (j + pointDistance) / 2000;
				projectedEast = eastB + this.trig.getX(projectionB) * (j + pointDistance) / 2000;
				if (projEast == projectedEast) {
					if (projNorth == projectedNorth) {
						intersectionEast = projEast;
						intersectionNorth = projNorth;
						break;
					}
				}
			}
			// The inner break leaves only the j loop, so the same test is repeated here to stop
			// the outer loop as well.
			if (projEast == projectedEast && projNorth == projectedNorth) {
				break;
			}
		}
		// With no match both intersection values are still -1, which the check below reports as a
		// failure.
		MapScreen.selectedX = intersectionEast;
		MapScreen.selectedY = intersectionNorth;
		MapScreen.viewX = this.halfSpacing(intersectionEast);
		MapScreen.viewY = this.halfSpacing(intersectionNorth);
		if (intersectionEast > -1 && intersectionNorth > -1) {
			new AboutForm("Привързване",
					"Координати:\nN:" + Formatter.formatLatitude(intersectionNorth) + "\nE:" + Formatter.formatLongitude(intersectionEast),
					this.navigator);
		} else {
			this.showError("не е възможно да се изчисли местоположението по зададените точки.");
		}
		MapScreen.mode = 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dn");
	}

	public static void staticSuperCleaningRoutine() {
		// Returns the static point values to null and zero.
		ResultForm.summary = null;
		ResultForm.header = null;
		ResultForm.elevation = 0;
		ResultForm.east = 0;
		ResultForm.north = 0;
		ResultForm.angle = 0;
		ResultForm.name = null;
	}

	static {
		MultiME.classLoaded("dn");
	}
}
