package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import multime.MultiME;

/**
 * A small XML parser that drives a DocHandler: start and end of the document and of each element
 * (with its attributes), and each run of text between tags in one call, with the standard
 * entities decoded. Declarations, processing instructions, comments and DOCTYPE are skipped.
 */
class QDParser {
	static {
		MultiME.classLoaded("QDParser");
	}

	public void parse(DocHandler handler, InputStream in) throws Exception {
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuffer text = new StringBuffer();
		handler.startDocument();
		int c;
		while ((c = reader.read()) != -1) {
			if (c != '<') {
				text.append((char) c);
				continue;
			}
			if (text.length() > 0) {
				handler.text(CoordinateFormat.decodeText(text.toString()));
				text.setLength(0);
			}
			String tag = readTag(reader);
			if (tag.startsWith("?") || tag.startsWith("!")) {
				continue;
			}
			if (tag.startsWith("/")) {
				handler.endElement(tag.substring(1).trim());
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty) {
				tag = tag.substring(0, tag.length() - 1);
			}
			int end = 0;
			while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))) {
				end++;
			}
			String name = tag.substring(0, end);
			handler.startElement(name, attributes(tag.substring(end)));
			if (empty) {
				handler.endElement(name);
			}
		}
		if (text.length() > 0) {
			handler.text(CoordinateFormat.decodeText(text.toString()));
		}
		handler.endDocument();
	}

	/** The text after '<' up to the matching '>', a comment up to "-->". */
	private static String readTag(Reader reader) throws Exception {
		StringBuffer tag = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1) {
			if (c == '>' && !(tag.toString().startsWith("!--") && !tag.toString().endsWith("--"))) {
				break;
			}
			tag.append((char) c);
		}
		return tag.toString();
	}

	/** name="value" or name='value' pairs. */
	private static Hashtable attributes(String source) {
		Hashtable attributes = new Hashtable();
		int i = 0;
		while (true) {
			int eq = source.indexOf('=', i);
			if (eq < 0) {
				return attributes;
			}
			String name = source.substring(i, eq).trim();
			int open = eq + 1;
			while (Character.isWhitespace(source.charAt(open))) {
				open++;
			}
			int close = source.indexOf(source.charAt(open), open + 1);
			attributes.put(name, CoordinateFormat.decodeText(source.substring(open + 1, close)));
			i = close + 1;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("QDParser");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
