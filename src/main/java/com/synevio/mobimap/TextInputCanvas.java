/*
 * Lets the user type a name on the keypad and searches the shared GameData name table for names
 * that begin with the input. When cyrillic is set, each digit key appends a keypad digit that is
 * matched through charToDigit. Otherwise it enters or cycles a multi-tap character from keyChars.
 * Each digit key then reruns searchWords, which fills candidates, matchText and preview, and
 * repaints. reset must run first because it allocates the input buffers, and
 * staticClinitSuperClone must refill the key tables after staticSuperCleaningRoutine clears them.
 */
package com.synevio.mobimap;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

class TextInputCanvas extends Canvas implements PublicKeys
{
	/**
	 * Cap on input length; further digit presses are dropped.
	 */
	static final int maxTextLength = 20;
	/**
	 * Cap on stored hits; further matches only set candidatesOverflow.
	 */
	static final int maxCandidates = 20;

	msrt app;

	GameData mapData;

	private final Font boldFont = Font.getFont(Font.FACE_SYSTEM,
		Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final Font plainFont = Font.getFont(Font.FACE_SYSTEM,
		Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Digits pressed, one per input position, compared against names when cyrillic is set.
	 */
	int[] digitBuf;
	/**
	 * Lowercased prefix of the best match; positions from bestLength to length are shown as '_' by
	 * paint.
	 */
	char[] matchText;
	int length;
	int bestLength;
	/**
	 * Name indices w of the first matching names, in table order.
	 */
	int[] candidates;
	int candidateCount;
	boolean candidatesOverflow;
	String preview;

	/**
	 * Char code to keypad digit, rebuilt by setKeyTable.
	 */
	byte[] charToDigit;
	/**
	 * True compares digit sequences through charToDigit, false compares the multi-tap characters
	 * in typed exactly.
	 */
	boolean cyrillic;

	/**
	 * Multi-tap state: the last digit key and which of its keyChars entries it shows; -1 makes the
	 * first press always append.
	 */
	int lastDigit = -1;
	int cycleIndex;

	char[] typed;
	char[][] keyChars;
	long lastKeyTime;
	/**
	 * Set by backspace or RIGHT so the next press of the same digit appends rather than cycles.
	 */
	boolean awaitingCommit;

	TextInputCanvas(msrt midlet)
	{
		app = midlet;
		setKeyTable(0);
		cyrillic = false;
		candidates = new int[maxCandidates];
	}

	/**
	 * Must run before paint or key handling, since matchText, typed and digitBuf are allocated
	 * only here.
	 */
	void reset(GameData data)
	{
		mapData = data;
		matchText = new char[maxTextLength];
		typed = new char[maxTextLength];
		digitBuf = new int[maxTextLength];
		candidateCount = 0;
		bestLength = 0;
		length = 0;
		preview = null;
		lastDigit = -1;
	}

	public void keyPressed(int keyCode)
	{
		MultiME.globalKeyPressed(this, keyCode);
	}

	protected void paint(Graphics g)
	{
		int wd = getWidth();
		int ht = getHeight();

		// Marks input positions past the last successful match; in cyrillic mode these underscores
		// are what the user sees.
		for(int i = bestLength; i < length; ++i) matchText[i] = '_';

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, wd, ht);

		// Layout is in plainFont line heights: rows 0, 1, 3, 5 and 6 hold locale texts, row 2 the
		// input over the grey preview, row 4 the hit count.
		int fh = plainFont.getHeight();
		int x = 4, y = 0;

		g.setColor(0x000000);
		g.setFont(boldFont);
		g.drawString(msrt.localeStrings[20], x, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(plainFont);
		g.drawString(msrt.localeStrings[21], x, fh, Graphics.TOP | Graphics.LEFT);
		g.drawString(msrt.localeStrings[22], x, 3*fh, Graphics.TOP | Graphics.LEFT);
		g.drawString(msrt.localeStrings[38] + ":", x, 5*fh, Graphics.TOP | Graphics.LEFT);
		g.drawString(msrt.localeStrings[cyrillic ? 40 : 39], x, 6*fh, Graphics.TOP | Graphics.LEFT);
		g.setFont(boldFont);
		y=fh<<1;
		g.setColor(0xCFCFCF);
		if(preview != null)g.drawString(preview, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xCF);
		// The input is drawn over the preview, so the rest of the suggested name shows past it.
		g.drawChars(cyrillic ? matchText : typed, 0, length, x, y, Graphics.TOP | Graphics.LEFT);
		y=fh<<2;
		// Grey for no hits, red when more names matched than maxCandidates, green otherwise.
		g.setColor(candidateCount == 0? 0xCFCFCF : (candidatesOverflow ? 0xCF0000 : 0x00CF00));
		g.drawString(Integer.toString(candidateCount), x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Collects the words whose prefix fits the input; the longest run of
	// words sharing the same prefix decides the shown completion
	void searchWords()
	{
		candidateCount = 0;
		candidatesOverflow = false;
		preview = null;

		// prevWord holds the prefix that opened the current run; it starts as zero chars, so the
		// first found name always opens a run.
		char[] currentWord = new char[length];
		char[] prevWord = new char[length];
		int match = 0;
		int bestMatch = -1;
		boolean newPreview = true;

		// Index 0 is skipped. Name w is in row w>>8 at slot w&0xFF (w=300 is row 1, slot 44), and
		// its chars run up to the next slot's offset, so each row needs an entry after slot 255.
		for(int w = 1; w < GameData.nameCount; ++w)
		{
			int base = w >> 8;
			int i = w & 0xFF;
			int index = GameData.nameOffsets[base][i];
			int lim = GameData.nameOffsets[base][i+1];
			int len = lim - index;
			// Only the first length chars are compared, and names shorter than the input are
			// skipped.
			int end = index + length;
			if(lim > end) lim = end;

			boolean found = true;
			boolean same = true;
			if(len < length) continue;

			for(int pos = index, j = 0; pos < lim; ++pos, ++j)
			{
				char c = toLowerCase(GameData.nameChars[base][pos]);
				same = same && c == prevWord[j];
				// A char matches when it sits on the pressed key, so 'а' and 'б' both match digit
				// 2 under table 0.
				if(cyrillic)
					found = found && charToDigit[c] == digitBuf[j];
				else
					found = found && c == typed[j];
				if(!found) break;
				currentWord[j] = c;
			}
			if(found)
			{
				if(candidateCount < maxCandidates)
					candidates[candidateCount++] = w;
				else
					candidatesOverflow = true;
			}

			// Runs count only adjacent entries, so names sharing a prefix group together only if
			// the table keeps them next to each other.
			if(same) ++match;
			else
			{
				// A found name with a new prefix opens a run and asks for a fresh preview at its
				// next best-run update.
				match = 0;
				if(found)
				{
					System.arraycopy(currentWord, 0, prevWord, 0, length);
					newPreview = true;
				}
			}
			// A run that becomes the longest so far sets matchText, and preview comes from the
			// name where it overtakes: 'аба', 'ава', 'ава' with digits 22 give runs 0, 0, 1, so
			// matchText is 'ав' and preview is the third name.
			if(found && match > bestMatch)
			{
				System.arraycopy(currentWord, 0, matchText, 0, length);
				bestMatch = match;
				// bestLength keeps its old value when nothing matches, so paint pads from the
				// previous match length.
				bestLength = length;
				if(newPreview)
				{
					char[] ch = new char[len];
					System.arraycopy(GameData.nameChars[base], index, ch, 0, len);
					for(int k = 0; k < len; ++k) ch[k] = toLowerCase(ch[k]);
					preview = new String(ch);
				}
				newPreview = false;
			}
		}
	}

	/**
	 * Publishes the hits as GameData results: resultCount plus each name index tagged with bit 25.
	 */
	void applyCandidates()
	{
		GameData.resultCount = candidateCount;
		for(int i = 0; i < candidateCount; ++i)
			GameData.resultIds[i] = candidates[i] | 0x2000000;
	}

	void setKeyTable(int table)
	{
		// Table 0 picks cyrillicKeys, 1 picks cyrillicAltKeys and any other value picks latinKeys
		// for multi-tap.
		keyChars = (table == 0) ? cyrillicKeys : (table == 1)
			? cyrillicAltKeys : latinKeys;
		// Covers char codes below 1184, which include the Cyrillic lowercase letters and ё; the
		// Latin table is always merged with one Cyrillic table, the alternate one only for table
		// 1.
		charToDigit = new byte[1184];
		char[] ch;
		for(byte i = 0, j; i < 10; ++i)
		{
			ch = (table == 1) ? cyrillicAltKeys[i] : cyrillicKeys[i];
			for(j = 0; j < ch.length; ++j)
				charToDigit[ch[j]] = i;
			ch = latinKeys[i];
			for(j = 0; j < ch.length; ++j)
				charToDigit[ch[j]] = i;
		}
	}

	void setCyrillic(boolean set)
	{
		cyrillic = set;
	}

	/**
	 * Lowers only А-Я and A-Z by adding 0x20; any other char, Ё included, comes back unchanged.
	 */
	static char toLowerCase(char ch)
	{
		if(ch >= '\u0410' && ch < '\u0430') return (char)(ch + 0x20);
		if(ch >= 'A' && ch <= 'Z') return (char)(ch + 0x20);
		return ch;
	}

	private static char[][] latinKeys =
	{
		{'0', '-'},
		{' ', '1'},
		{'2', 'a', 'b', 'c'},
		{'3', 'd', 'e', 'f'},
		{'4', 'g', 'h', 'i'},
		{'5', 'j', 'k', 'l'},
		{'6', 'm', 'n', 'o'},
		{'7', 'p', 'q', 'r', 's'},
		{'8', 't', 'u', 'v'},
		{'9', 'w', 'x', 'y', 'z'},
	};

	/**
	 * Keys 2-9 list letters first and the digit last, while latinKeys list the digit first, so the
	 * first press gives a letter here and a digit there.
	 */
	private static char[][] cyrillicKeys =
	{
		{'0'},
		{'1', ' '},
		{'\u0430', '\u0431', '\u0432', '\u0433', '2'},
		{'\u0434', '\u0435', '\u0451', '\u0436', '\u0437', '3'},
		{'\u0438', '\u0439', '\u043a', '\u043b', '4'},
		{'\u043c', '\u043d', '\u043e', '\u043f', '5'},
		{'\u0440', '\u0441', '\u0442', '\u0443', '6'},
		{'\u0444', '\u0445', '\u0446', '\u0447', '7'},
		{'\u0448', '\u0449', '\u044a', '\u044b', '8'},
		{'\u044c', '\u044d', '\u044e', '\u044f', '9'},
	};

	/**
	 * Differs from cyrillicKeys only in how letters spread over keys 5 to 9, which changes both
	 * the multi-tap order and the digits matched.
	 */
	private static char[][] cyrillicAltKeys =
	{
		{'0'},
		{'1', ' '},
		{'\u0430', '\u0431', '\u0432', '\u0433', '2'},
		{'\u0434', '\u0435', '\u0451', '\u0436', '\u0437', '3'},
		{'\u0438', '\u0439', '\u043a', '\u043b', '4'},
		{'\u043c', '\u043d', '\u043e', '5'},
		{'\u043f', '\u0440', '\u0441', '6'},
		{'\u0442', '\u0443', '\u0444', '\u0445', '7'},
		{'\u0446', '\u0447', '\u0448', '\u0449', '\u044a', '8'},
		{'\u044b', '\u044c', '\u044d', '\u044e', '\u044f', '9'},
	};

	public void __keyPressed(int keyCode)
	{
		int code = keyCode - KEY_NUM0;
		int action = getGameAction(keyCode);
		// Milliseconds, compared with lastKeyTime for the 3000 ms multi-tap window.
		long currTime = new Date().getTime();

		if((code >= 0) && (code <= 9))
		{
			// Digit mode only records digits; presses past maxTextLength are dropped but still
			// rerun the search.
			if(cyrillic)
			{
				if(length < maxTextLength)
					digitBuf[length++] = code;
			}
			else
			{
				// The same key within 3 s with no pending commit cycles the last char and wraps at
				// the end: key 2 pressed three times under table 0 gives а, б, в.
				if((code == lastDigit) && currTime <= (lastKeyTime + 3000)
					&& !awaitingCommit)
				{
					if(++cycleIndex >= keyChars[code].length) cycleIndex = 0;
					typed[length-1] = keyChars[code][cycleIndex];
				}
				else
				{
					// A different key, a slow press or a commit appends a new char; when the input
					// is full the press is ignored and lastDigit stays as it was.
					if(length < maxTextLength)
					{
						cycleIndex = 0;
						digitBuf[length] = code;
						typed[length] = keyChars[code][cycleIndex];
						++length;
						lastDigit = code;
					}
				}
				awaitingCommit = false;
			}
			searchWords();
			repaint();
		}
		else if(keyCode == KEY_STAR || (action == LEFT))
		{
			//backsp
			if(length > 0) --length;
			// Deleting the last char clears the hit count and leaves through app.fireBackOnMap;
			// otherwise the search reruns on the shorter input.
			if(length == 0)
			{
				candidateCount = 0;
				app.fireBackOnMap();
			}
			else searchWords();
			repaint();
			awaitingCommit = true;
		}
		else if(keyCode == '#')
		{
			// '#' is KEY_POUND; it hands over through app.fireOkOnMap and leaves the search state
			// as it is.
			app.fireOkOnMap();
		}
		else if(action == RIGHT)
		{
			awaitingCommit = true;
		}

		// Updated on every key, handled or not.
		lastKeyTime = currTime;
	}

	/**
	 * The key tables must not be used again until staticClinitSuperClone assigns them.
	 */
	public static void staticSuperCleaningRoutine()
	{
		latinKeys = null;
		cyrillicKeys = null;
		cyrillicAltKeys = null;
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

	/**
	 * Reports the class to MultiME and rebuilds the three key tables with the same contents as
	 * their initializers.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("com.synevio.mobimap.b");

		latinKeys = new char[][]
	{
		{'0', '-'},
		{' ', '1'},
		{'2', 'a', 'b', 'c'},
		{'3', 'd', 'e', 'f'},
		{'4', 'g', 'h', 'i'},
		{'5', 'j', 'k', 'l'},
		{'6', 'm', 'n', 'o'},
		{'7', 'p', 'q', 'r', 's'},
		{'8', 't', 'u', 'v'},
		{'9', 'w', 'x', 'y', 'z'},
	};

	cyrillicKeys = new char[][]
	{
		{'0'},
		{'1', ' '},
		{'\u0430', '\u0431', '\u0432', '\u0433', '2'},
		{'\u0434', '\u0435', '\u0451', '\u0436', '\u0437', '3'},
		{'\u0438', '\u0439', '\u043a', '\u043b', '4'},
		{'\u043c', '\u043d', '\u043e', '\u043f', '5'},
		{'\u0440', '\u0441', '\u0442', '\u0443', '6'},
		{'\u0444', '\u0445', '\u0446', '\u0447', '7'},
		{'\u0448', '\u0449', '\u044a', '\u044b', '8'},
		{'\u044c', '\u044d', '\u044e', '\u044f', '9'},
	};

	cyrillicAltKeys = new char[][]
	{
		{'0'},
		{'1', ' '},
		{'\u0430', '\u0431', '\u0432', '\u0433', '2'},
		{'\u0434', '\u0435', '\u0451', '\u0436', '\u0437', '3'},
		{'\u0438', '\u0439', '\u043a', '\u043b', '4'},
		{'\u043c', '\u043d', '\u043e', '5'},
		{'\u043f', '\u0440', '\u0441', '6'},
		{'\u0442', '\u0443', '\u0444', '\u0445', '7'},
		{'\u0446', '\u0447', '\u0448', '\u0449', '\u044a', '8'},
		{'\u044b', '\u044c', '\u044d', '\u044e', '\u044f', '9'},
	};

	}

	static
	{
		MultiME.classLoaded("com.synevio.mobimap.b");
	}
}
