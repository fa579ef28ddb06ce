/*
 * Turns words into sound-alike keys and splits byte lines into words. phoneticKey lowercases its
 * input and removes every character listed in punctuation. It then treats the first letter
 * specially, applies the replacements table in order, collapses runs of a repeated letter and
 * turns a final d into t. As initialized, the replacements table is empty, so no substitutions
 * happen.
 */
package unnamed;

import multime.MultiME;

public final class Phonetics {

    public static char punctuation[];
    /**
     * Each row is a pair: the text to match at the current position and the text to append in its
     * place. The first matching row wins.
     */
    public static String[][] replacements;

    static {
        MultiME.classLoaded("ax");
        punctuation = new char[]{
                '.', ',', ')', '(', '-', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', '0'
        };
        replacements = new String[0][];
    }

    /**
     * Splits on the space byte, so n spaces give n+1 entries. Null input returns null.
     */
    public static String[] splitSpaces(byte[] line) {
        if (line == null) {
            return null;
        }
        // Adjacent spaces yield empty entries. For example, "ab  c" has two spaces and splits into
        // "ab", "" and "c".
        int i = 1;
        for (int j = 0; j < line.length; j++) {
            if (line[j] == ' ') {
                i++;
            }
        }
        String[] results = new String[i];
        int k = 0;
        int wordStart = 0;
        int idx = 0;
        for (idx = 0; idx < line.length; idx++) {
            if (line[idx] != ' ') {
                continue;
            }
            // Bytes are decoded with the platform's default charset.
            results[k++] = new String(line, wordStart, idx - wordStart);
            wordStart = idx + 1;
        }
        // The last word, from the final space to the end, is added after the loop, so a line
        // ending in a space ends with an empty entry.
        results[k] = new String(line, wordStart, idx - wordStart);
        return results;
    }

    private static String stripPunctuation(String s) {
        int n = s.length();
        StringBuffer stringbuffer = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            boolean flag = false;
            for (int k = 0; k < punctuation.length; k++) {
                if (punctuation[k] == s.toCharArray()[i]) {
                    flag = true;
                }
            }

            if (!flag) {
                stringbuffer.append(s.toCharArray()[i]);
            }
        }

        return stringbuffer.toString();
    }

    public static String phoneticKey(String s) {
        // s must not be null. Example: "Todd." becomes "todd", the letters t, o and the collapsed
        // dd give "tod", and the final-d rule turns it into "tot".
        s = stripPunctuation(s.toLowerCase());
        if (s.equals("")) {
            return "";
        }
        int n = s.length();
        StringBuffer sb = new StringBuffer(n);
        int skip = 0;
        // a leading vowel is kept, a leading w or h is dropped
        if (s.startsWith("a") || s.startsWith("e") || s.startsWith("i") || s.startsWith("o") || s.startsWith("u")) {
            sb.append(s.toCharArray()[0]);
            skip++;
        }
        if (s.startsWith("w")) {
            skip++;
        }
        if (s.startsWith("h")) {
            skip++;
        }
        for (int i = skip; i < n; i++) {
            boolean flag2 = false;
            String rest = s.substring(i, n);
            for (int k = 0; k < replacements.length; k++) {
                if (rest.startsWith(replacements[k][0])) {
                    flag2 = true;
                    // Subtracting one lets the loop's i++ land just past the matched text.
                    i += replacements[k][0].length() - 1;
                    sb.append(replacements[k][1]);
                    break;
                }
            }

            if (flag2) {
                continue;
            }
            // collapse runs of the same letter
            char c = s.charAt(i);
            sb.append(c);
            int l = i + 1;
            while (l < n && c == s.charAt(l)) {
                l++;
            }

            // Moving i to the last letter of the run makes the loop's i++ skip the whole run, so
            // "ll" adds a single l.
            i = l - 1;
        }

        // This checks the last character of the stripped input, not of the key, and overwrites
        // whatever character the key ends with.
        if (s.charAt(n - 1) == 'd') {
            sb.setCharAt(sb.length() - 1, 't');
        }
        return sb.toString();
    }

    public static void staticSuperCleaningRoutine() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ax");
        punctuation = (new char[]{
                '.', ',', ')', '(', '-', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', '0'
        });

        replacements = new String[0][];
    }
}
