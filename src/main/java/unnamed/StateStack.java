/*
 * Keeps state codes on a fixed ten-entry stack whose top is the current state, and reports each
 * change through the abstract hooks that subclasses implement.
 */
package unnamed;

public abstract class StateStack extends UpgradeInfo {
    private int[] stack;
    private int top;

    public StateStack() {
        super();
        this.stack = new int[10];
        this.top = 0;
    }

    /**
     * Changes the top without changing depth; onSlotSwapped gets (old, new) and onSlotChanged gets
     * (new, old).
     */
    public final void replaceTop(final int n) {
        final int n2 = this.stack[this.top];
        this.stack[this.top] = n;
        this.onSlotSwapped(n2, n);
        this.onSlotChanged(n, n2);
    }

    // always pushes state 6; the argument is not used
    public final void push(final int n) {
        final int n2 = this.stack[this.top];
        this.stack[++this.top] = 6;
        this.onPushed(n2);
        this.onSlotChanged(6, n2);
    }

    /**
     * Returns the new top, which is the state under the old one. onPopped runs only when b is
     * true, and popping at depth 0 throws ArrayIndexOutOfBoundsException.
     */
    public final int pop(final boolean b) {
        final int n = this.stack[this.top];
        final int n2 = this.stack[--this.top];
        this.onSlotSwapped(n, n2);
        if (b) {
            this.onPopped(n2);
        }
        return n2;
    }

    public abstract void onSlotChanged(final int p0, final int p1);

    public abstract void onSlotSwapped(final int p0, final int p1);

    public abstract void onPushed(final int p0);

    public abstract void onPopped(final int p0);

    public final int peek() {
        return this.stack[this.top];
    }
}
