package unnamed;

import java.util.Random;

public final class MathUtil {

	private MathUtil() { }

	/**
	 * Maps x from [x0, x1] onto [v0, v1] with integer division truncating. For example, lerp(0, 4,
	 * 0, 250, 500) gives 2. When x0 equals x1 it returns v0, which avoids dividing by zero.
	 */
	public static final int lerp (int v0, int v1, int x0, int x, int x1) {
		if (x1 == x0) {
			return v0;
		}
		return (v0 + (v1 - v0) * (x - x0) / (x1 - x0));
	}
	
	/**
	 * Returns a random integer between [0 .. max] inclusive
	 * @param max Maximum number - if -1 is given, 0 is returned
	 * @return
	 */
	public static final int randomInt (int max) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		if (max + 1== 0) {
			return 0;
		}
		else {
			// Masking to 24 bits keeps the value non-negative before the modulo.
			return (random.nextInt() & 0x00FFFFFF) % (max + 1);
		}
	}
	
	private static Random random;
}
