package unnamed;

/**
 * The option of a search.
 */
public class ProfileOptions {
	boolean flag;

	public ProfileOptions(boolean b) {
		flag = b;
	}
}
