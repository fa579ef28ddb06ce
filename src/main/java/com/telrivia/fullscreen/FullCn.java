/*
 * Abstract full-screen canvas that normalises key input for subclasses. Key callbacks are
 * forwarded to MultiME, and the __key methods pass each code through translateMotoKeyToNokiaFull.
 * Subclasses get the result by overriding KEYPRESSED, KEYREPEATED and KEYRELEASED, which do
 * nothing by default. getGameAction and the size getters return fixed values rather than asking
 * the device.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class FullCn extends Canvas implements PublicKeys
{
	public void KEYPRESSED(int keyCode) {}

	public void keyPressed(int keyCode)
	{
		MultiME.globalKeyPressed(this, keyCode);
	}

	public void KEYRELEASED(int keyCode) {}

	public void keyReleased(int keyCode)
	{
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void KEYREPEATED(int keyCode) {}

	public void keyRepeated(int keyCode)
	{
		MultiME.globalKeyRepeated(this, keyCode);
	}

	/**
	 * -1 or 2 gives UP, -2 or 8 DOWN, -3 or 4 LEFT, -4 or 6 RIGHT, -5 or 5 FIRE; anything else
	 * gives 0, which is no game action.
	 */
	public int getGameAction(int keyCode)
	{
		switch(keyCode)
		{
			case -5: case KEY_NUM5: return FIRE;
			case -4: case KEY_NUM6: return RIGHT;
			case -3: case KEY_NUM4: return LEFT;
			case -2: case KEY_NUM8: return DOWN;
			case -1: case KEY_NUM2: return UP;
		}
		return 0;
	}

	/**
	 * Always reports 176x204, whatever the real screen.
	 */
	public int getWidth() { return 176; }
	public int getHeight() { return 204; }

	protected FullCn() { setFullScreenMode(true); }

	// Maps Motorola key codes to the Nokia full-screen key codes
	private int translateMotoKeyToNokiaFull(int keyCode)
	{
		// Both signs of a code map alike: 20 or -20 gives -5, which getGameAction reads as FIRE.
		// These positive codes are not keypad codes (48-57), so digit keys pass through unchanged.
		switch(keyCode)
		{
			case -22: case 22: return -7;
			case -21: case 21: return -6;
			case -20: case 20: return -5;
			case -6: case 6: return -2;
			case -5: case 5: return -4;
			case -2: case 2: return -3;
			case -1: case 1: return -1;
		}
		return keyCode;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("com.telrivia.fullscreen.FullCn");
	}

	public void __keyPressed(int keyCode)
	{
		KEYPRESSED(translateMotoKeyToNokiaFull(keyCode));
	}

	public void __keyRepeated(int keyCode)
	{
		KEYREPEATED(translateMotoKeyToNokiaFull(keyCode));
	}

	public void __keyReleased(int keyCode)
	{
		KEYRELEASED(translateMotoKeyToNokiaFull(keyCode));
	}

	public static void staticSuperCleaningRoutine() {}

	static
	{
		MultiME.classLoaded("com.telrivia.fullscreen.FullCn");
	}
}
