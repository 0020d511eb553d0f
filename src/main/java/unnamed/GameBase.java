package unnamed;

public abstract class GameBase extends Camera
{
    /**
     * Sets the slot that the next trigger must hit; -1 lets any slot take it.
     */
    public abstract void setFocus(int slot);

    /**
     * Each subclass decides when its play has ended.
     */
    protected abstract boolean isFinished();
}
