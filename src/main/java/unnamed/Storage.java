package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Text of the game, one language at a time. A text id is (bank << 16) | index; the banks are
 * loaded and dropped on their own. A language is one file named from the given path with its code
 * before the dot ("/text_.utf8" gives "/text_en.utf8"); its first line is the language's own name,
 * each other line "id<TAB>text", where "\n" stands for a line break and {0}, {1}... for the
 * parameters of format.
 */
public final class Storage
{
	private static final String[] CODES = { "en", "fr", "it", "de", "es" };
	private static final char[] EMPTY = new char[0];

	private static Vector codes = new Vector();
	private static Vector names = new Vector();
	private static Hashtable texts = new Hashtable();
	/**
	 * One entry per bank, so loadText and unloadText take banks 0 to 2 only.
	 */
	private static boolean[] loaded = new boolean[3];
	private static int status = -1;

	/**
	 * Finds the languages that ship and sets none as chosen.
	 */
	public static void reset()
	{
		codes.removeAllElements();
		names.removeAllElements();
		for (int i = 0; i < CODES.length; i++)
		{
			String text = read("/text_.utf8", CODES[i]);
			if (text != null)
			{
				codes.addElement(CODES[i]);
				int end = text.indexOf('\n');
				// A file without a line break is all name.
				names.addElement(text.substring(0, end < 0 ? text.length() : end).trim().toCharArray());
			}
		}
		status = -1;
	}

	private static String read(String path, String code)
	{
		int dot = path.lastIndexOf('.');
		byte[] data = ResourceLoader.readBytes(path.substring(0, dot) + code + path.substring(dot));
		try
		{
			return data == null ? null : new String(data, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return null;
		}
	}

	public static int count()
	{
		return codes.size();
	}

	public static char[] getName(int i)
	{
		return (char[]) names.elementAt(i);
	}

	public static int getStatus()
	{
		return status;
	}

	public static void setStatus(int language)
	{
		status = language;
	}

	/**
	 * Reads the lines of one bank in the chosen language (the first one while none is chosen).
	 */
	public static void loadText(int bank, String path)
	{
		unloadText(bank);
		if (codes.isEmpty())
		{
			return;
		}
		// A chosen language out of range falls back to the first one found.
		String text = read(path, (String) codes.elementAt(status < 0 || status >= codes.size() ? 0 : status));
		if (text == null)
		{
			return;
		}
		// A file holding only the name line loads no texts but still marks the bank loaded.
		int start = text.indexOf('\n') + 1;
		while (start > 0 && start < text.length())
		{
			int end = text.indexOf('\n', start);
			String line = text.substring(start, end < 0 ? text.length() : end);
			start = end + 1;
			int tab = line.indexOf('\t');
			// Lines without a tab, or starting with one, are skipped. A non-numeric id throws,
			// leaving earlier lines stored and the bank unmarked.
			if (tab > 0)
			{
				int id = Integer.parseInt(line.substring(0, tab).trim());
				// Lines of other banks are ignored; id 0x20005 is index 5 of bank 2.
				if (id >>> 16 == bank)
				{
					texts.put(new Integer(id), unescape(line.substring(tab + 1)));
				}
			}
		}
		loaded[bank] = true;
	}

	private static char[] unescape(String s)
	{
		StringBuffer sb = new StringBuffer();
		int n = s.length();
		// Trailing carriage returns are cut, so CRLF files give the same texts.
		while (n > 0 && s.charAt(n - 1) == '\r')
		{
			n--;
		}
		for (int i = 0; i < n; i++)
		{
			char c = s.charAt(i);
			// Only \n is an escape; any other backslash stays as it is.
			if (c == '\\' && i + 1 < n && s.charAt(i + 1) == 'n')
			{
				c = '\n';
				i++;
			}
			sb.append(c);
		}
		return sb.toString().toCharArray();
	}

	public static void unloadText(int bank)
	{
		// Keys are gathered first so the table does not change while it is enumerated.
		Vector drop = new Vector();
		for (Enumeration e = texts.keys(); e.hasMoreElements();)
		{
			Integer id = (Integer) e.nextElement();
			if (id.intValue() >>> 16 == bank)
			{
				drop.addElement(id);
			}
		}
		for (int i = 0; i < drop.size(); i++)
		{
			texts.remove(drop.elementAt(i));
		}
		loaded[bank] = false;
	}

	public static boolean hasText(int id)
	{
		int bank = id >>> 16;
		return bank < loaded.length && loaded[bank];
	}

	/**
	 * The same array for an id on every call; an unknown id gives an empty text.
	 */
	public static char[] getString(int id)
	{
		char[] text = (char[]) texts.get(new Integer(id));
		return text == null ? EMPTY : text;
	}

	public static char[] format(char[] text, char[] param)
	{
		return format(text, new char[][] { param });
	}

	/**
	 * Puts params[n] in place of each {n}; null stays null.
	 */
	public static char[] format(char[] text, char[][] params)
	{
		if (text == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length; i++)
		{
			int close = -1;
			if (text[i] == '{')
			{
				for (int j = i + 1; j < text.length && text[j] >= '0' && text[j] <= '9'; j++)
				{
					close = j + 1;
				}
			}
			// "{" without digits, or without a closing "}", stays literal. A missing or null
			// parameter removes its placeholder: "{1}" with one parameter gives nothing.
			if (close > 0 && close < text.length && text[close] == '}')
			{
				int n = Integer.parseInt(new String(text, i + 1, close - i - 1));
				if (params != null && n < params.length && params[n] != null)
				{
					sb.append(params[n]);
				}
				i = close;
			}
			else
			{
				sb.append(text[i]);
			}
		}
		return sb.toString().toCharArray();
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces and at line breaks.
	 */
	public static char[][] wrapLines(GraphicalFont font, char[] text, int width)
	{
		Vector lines = new Vector();
		if (text != null)
		{
			int start = 0;
			// Using <= means empty text gives one empty line, and a trailing break gives a final
			// empty line.
			while (start <= text.length)
			{
				int end = start;
				int cut = -1;
				char[] rest = new char[text.length - start];
				System.arraycopy(text, start, rest, 0, rest.length);
				while (end < text.length && text[end] != '\n')
				{
					if (text[end] == ' ')
					{
						cut = end;
					}
					// The first character is never measured, so a line always takes at least one
					// character and the loop always advances.
					if (end > start && font.stringWidth(rest, 0, end + 1 - start) > width)
					{
						break;
					}
					end++;
				}
				// A line is cut at its last space only when that space comes after the start. A
				// word wider than the line is split where it overflows.
				if (end < text.length && text[end] != '\n' && cut > start)
				{
					end = cut;
				}
				char[] line = new char[end - start];
				System.arraycopy(text, start, line, 0, line.length);
				lines.addElement(line);
				// The break or space at the cut is dropped. A split word goes on from the
				// character that overflowed.
				start = end < text.length && (text[end] == '\n' || text[end] == ' ') ? end + 1 : end;
				if (end == text.length)
				{
					break;
				}
			}
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}
}
