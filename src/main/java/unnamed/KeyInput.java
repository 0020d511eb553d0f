/*
 * Group tables of key codes, with two helpers that check whether any code in a group was just
 * pressed or is held. Each code is passed to isKeyJustPressed or isKeyHeld.
 */
package unnamed;

public abstract class KeyInput extends GameCanvas2 {
    public static final int[] confirmKeys;
    public static final int[] cancelKeys;
    public static final int[] leftKeys;
    public static final int[] upKeys;
    public static final int[] menuKeys;
    public static final int[] downKeys;
    public static final int[] fireKeys;
    public static final int[] rightKeys;
    public static final int[] specialKeys;

    static {
        confirmKeys = new int[] { 14, 5 };
        cancelKeys = new int[] { 17, 4 };
        leftKeys = new int[] { 18, 6 };
        upKeys = new int[] { 15, 2 };
        menuKeys = new int[] { 16, 8 };
        downKeys = new int[] { 16, 7, 8, 9 };
        fireKeys = new int[] { 15, 1, 2, 3 };
        rightKeys = new int[] { 17, 1, 4, 7 };
        specialKeys = new int[] { 18, 3, 6, 9 };
    }

    public KeyInput() {
        super();
    }

    /**
     * Stops at the first code that matches; an empty array gives false.
     */
    public final boolean anyPressed(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (this.isKeyJustPressed(array[i])) {
                return true;
            }
        }
        return false;
    }

    public final boolean anyHeld(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (this.isKeyHeld(array[i])) {
                return true;
            }
        }
        return false;
    }
}
