package unnamed;

/**
 * Writes text in ASCII and back: a character past ASCII becomes "\\u" and four hex digits, and a
 * backslash is doubled. decode(encode(s)) equals s; decode keeps anything it cannot read as it is.
 */
public final class TextConverter {
	public static String encode(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x80) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	public static String decode(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '\\') {
				sb.append('\\');
				i += 2;
				continue;
			}
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException ex) {
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
