package unnamed;

/**
 * The flag is static, so GameScreen.inputLocked reads this same field.
 */
public abstract class KeyCodes extends KeyInput
{
    /**
     * Set while the catalog request of the more-games menu is started.
     */
    public static boolean inputLocked;

    /**
     * Entry of the scene that the debug object browser has selected.
     */
    public abstract int getSelectedIndex();
}
