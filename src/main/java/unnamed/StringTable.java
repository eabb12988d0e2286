package unnamed;

/**
 * The program ships no language table: a key stands for its text.
 */
public final class StringTable {
	public static String get(String key) {
		return key;
	}
}
