/*
 * Draws an overview of the whole map and lets the user move a cursor over it. paint briefly
 * switches the shared GameData cursor and zoom to a zoom that fits the whole map. It draws the map
 * through app.game.drawTiles, adds crosshairs for the route point and the cursor and a box around
 * the cursor, then puts cursor and zoom back. __keyPressed moves GameData.cursorX/Y by panStep,
 * which only paint sets, and can change the zoom or jump to the route. FIRE or an unmapped key
 * hands the display back to app.game.
 */
package com.synevio.mobimap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class MapCanvas extends Canvas implements PublicKeys
{
	msrt app;

	/**
	 * Cursor step in map units, three overview pixels at the overview zoom; it is 0 until the
	 * first paint and again after staticSuperCleaningRoutine, so the arrow keys move nothing
	 * before that.
	 */
	private static int panStep;

	public MapCanvas(msrt app) { this.app = app; setFullScreenMode(true); }

	/**
	 * Only forwards to MultiME.globalKeyPressed; this canvas's own key handling is in
	 * __keyPressed.
	 */
	public void keyPressed(int keyCode)
	{
		MultiME.globalKeyPressed(this, keyCode);
	}

	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameData.viewWidth, GameData.viewHeight);
		// The overview starts at the map origin and may pan over the full map extent; these values
		// stay set after paint returns.
		GameData.offsetX = 0;
		GameData.offsetY = 0;
		GameData.panLimitX = GameData.maxNodeX;
		GameData.panLimitY = GameData.maxNodeY;

		// Cursor and zoom are overwritten below for the overview drawing and restored at the end,
		// so code outside paint sees them unchanged.
		int savedCursorX = GameData.cursorX;
		int savedCursorY = GameData.cursorY;
		int savedZoom = GameData.zoom;
		// Size of the cursor box in map units at the saved zoom, later divided into overview
		// pixels: zoom 2 and boxWidth 44 give 88, then 8 at overview zoom 10.
		int boxWidth = savedZoom * GameData.boxWidth;
		int boxHeight = savedZoom * GameData.boxHeight;

		GameData.cursorX = GameData.cursorY = 0;
		// This uses integer division. A 1760x2040 map on a 176x204 view gives zoom 10 and panStep
		// 30. A map smaller than the view on both axes is shown at zoom 1.
		GameData.zoom = Math.max(1, Math.max(
			GameData.maxNodeX / GameData.viewWidth,
			GameData.maxNodeY / GameData.viewHeight));
		panStep = 3 * GameData.zoom;
		boxWidth /= GameData.zoom;
		boxHeight /= GameData.zoom;

		// Only layer 1 of the polygon tables is drawn in the overview.
		app.game.drawTiles(g, GameData.polygonPoints[1],
			GameData.polygonParts[1], GameData.polygonPartCounts[1]);

		// Green route crosshair; y is flipped because map y grows upward while screen y grows
		// downward.
		if(GameData.routeCount > 0)
		{
			g.setColor(0x00FF00);
			g.drawLine(GameData.routeX / GameData.zoom, 0,
				GameData.routeX / GameData.zoom, GameData.viewHeight);
			g.drawLine(0, GameData.viewHeight - GameData.routeY / GameData.zoom,
				GameData.viewWidth, GameData.viewHeight - GameData.routeY / GameData.zoom);
		}

		g.setColor(0x0000FF);
		g.drawLine(savedCursorX / GameData.zoom, 0,
			savedCursorX / GameData.zoom, GameData.viewHeight);
		g.drawLine(0, GameData.viewHeight - savedCursorY / GameData.zoom,
			GameData.viewWidth, GameData.viewHeight - savedCursorY / GameData.zoom);
		g.setColor(0x7F7FFF);
		// Box of 2*boxWidth by 2*boxHeight centred on the saved cursor, so the 8-pixel example
		// above draws a box 16 pixels wide.
		g.drawRect(savedCursorX / GameData.zoom - boxWidth,
			GameData.viewHeight - savedCursorY / GameData.zoom - boxHeight,
			2*boxWidth, 2*boxHeight);

		GameData.cursorX = savedCursorX;
		GameData.cursorY = savedCursorY;
		GameData.zoom = savedZoom;
	}

	public void __keyPressed(int keyCode)
	{
		// Game actions are tested first, so a digit key the device reports as an action is never
		// read as a digit.
		int action = getGameAction(keyCode);
		int digit = keyCode - KEY_NUM0;
		boolean repaintNeeded = true;
		switch(action)
		{
			case UP:
				// The limit is tested before the step, so cursorY can pass maxNodeY by less than
				// one panStep.
				if(GameData.cursorY < GameData.maxNodeY) GameData.cursorY+= panStep;
				break;
			case DOWN:
				if(GameData.cursorY > 0) GameData.cursorY-= panStep;
				break;
			case LEFT:
				if(GameData.cursorX > 0) GameData.cursorX-= panStep;
				break;
			case RIGHT:
				if(GameData.cursorX < GameData.maxNodeX) GameData.cursorX+= panStep;
				break;
			case FIRE:
				// Leaving for app.game skips the repaint of this canvas.
				app.display.setCurrent(app.game);
				repaintNeeded = false;
				break;
			default:
				switch(digit)
				{
				case 1: GameData.zoomIn(); break;
				case 3: GameData.zoomOut(); break;
				// Key 7 moves the cursor onto the route point, and only when a route exists.
				case 7:
					if(GameData.routeCount > 0)
					{
						GameData.cursorX = GameData.routeX;
						GameData.cursorY = GameData.routeY;
					}
					break;
				// Any other non-action key, 0 included, also returns to app.game.
				default:
					app.display.setCurrent(app.game);
					repaintNeeded = false;
					break;
				}
				break;
		}
		if(repaintNeeded) repaint();
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("com.synevio.mobimap.a");
	}

	public static void staticSuperCleaningRoutine()
	{
		panStep = 0;
	}

	public void keyRepeated(int keyCode)
	{
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int keyCode) {}

	public void keyReleased(int keyCode)
	{
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode) {}

	static
	{
		MultiME.classLoaded("com.synevio.mobimap.a");
	}
}
