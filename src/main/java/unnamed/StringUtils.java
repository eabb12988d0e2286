package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class StringUtils {
	/**
	 * The pieces between the separators, empty ones included: "a||b" gives "a", "" and "b".
	 */
	public static String[] split(String s, char sep) {
		Vector v = new Vector();
		int start = 0;
		int i;
		while ((i = s.indexOf(sep, start)) != -1) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	public static int[] splitInts(String s, char sep) {
		String[] parts = split(s, sep);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseInt(parts[i]);
		}
		return result;
	}

	/**
	 * The lines that are not empty, trimmed.
	 */
	public static Vector splitLines(String s) {
		Vector v = new Vector();
		String[] lines = split(s, '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() != 0) {
				v.addElement(line);
			}
		}
		return v;
	}

	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/**
	 * Now, in seconds since 1970. The phone's clock is the only one kept, so both values of the
	 * flag read it.
	 */
	public static long timestamp(boolean gmt) {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * "dd.MM.yyyy HH:mm" of a time in seconds since 1970, in the phone's time zone; both callers
	 * pass false for GMT and for the time alone.
	 */
	public static String formatDate(boolean gmt, boolean timeOnly, long seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(seconds * 1000));
		StringBuffer sb = new StringBuffer();
		pad(sb, cal.get(Calendar.DAY_OF_MONTH)).append('.');
		pad(sb, cal.get(Calendar.MONTH) + 1).append('.');
		sb.append(cal.get(Calendar.YEAR)).append(' ');
		pad(sb, cal.get(Calendar.HOUR_OF_DAY)).append(':');
		pad(sb, cal.get(Calendar.MINUTE));
		return sb.toString();
	}

	/**
	 * "HH:mm:ss", with the days in front when there are any: 93784 gives "1d 02:03:04".
	 */
	public static String formatDuration(long seconds) {
		StringBuffer sb = new StringBuffer();
		long days = seconds / 86400;
		if (days > 0) {
			sb.append(days).append("d ");
		}
		pad(sb, (int) (seconds % 86400 / 3600)).append(':');
		pad(sb, (int) (seconds % 3600 / 60)).append(':');
		pad(sb, (int) (seconds % 60));
		return sb.toString();
	}

	/**
	 * "a.b.c.d" of the first four bytes; null without them.
	 */
	public static String formatIp(byte[] b) {
		if (b == null || b.length < 4) {
			return null;
		}
		return new StringBuffer().append(b[0] & 0xff).append('.').append(b[1] & 0xff).append('.').append(b[2] & 0xff).append('.').append(b[3] & 0xff).toString();
	}

	/**
	 * "v" and the code as an unsigned number: 8 gives "v8".
	 */
	public static String formatCode(byte code) {
		return new StringBuffer().append('v').append(code & 0xff).toString();
	}

	private static StringBuffer pad(StringBuffer sb, int n) {
		if (n < 10) {
			sb.append('0');
		}
		return sb.append(n);
	}
}
