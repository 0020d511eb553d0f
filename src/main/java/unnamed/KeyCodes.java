package unnamed;

public abstract class KeyCodes extends KeyInput
{
    /**
     * Entry of the scene that the debug object browser has selected.
     */
    public abstract int getSelectedIndex();
}
