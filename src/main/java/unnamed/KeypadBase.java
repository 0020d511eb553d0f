/*
 * Reports keypad readiness from a private state field that starts at -1, so a new instance reads
 * as inactive.
 */
package unnamed;

public abstract class KeypadBase extends StateStack
{
    private boolean enabled = false;

    private int state = -1;

    static
    {
        String[] keyNames = { "0", "1", "2", "3", "4", "5", "6",
                "7", "8", "9", "#", "x" };
        short[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
                35, 100 };
    }

    public final boolean isKeypadActive()
    {
        // Only state 1 counts as active; isReady gives the same answer as isKeypadActive.
        if (state == 1)
            return true;
        else
            return false;
    }

    public final boolean isReady()
    {
        if (isKeypadActive())
        {
            return true;
        }
        return false;
    }
}
