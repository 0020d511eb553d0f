/*
 * Keeps a private bit field whose lowest bit setFlag sets or clears and isFlagSet reports, and
 * every setFlag call ends by invoking the subclass's refresh.
 */
package unnamed;

public abstract class FlaggedScreen extends GameLoop
{
	private int flags = 0;

	public final boolean isFlagSet(final int MASK)
	{
		boolean result = false;

		if((flags & 1) > 0)
		{
			result = true;
		}

		return result;
	}

	public final void setFlag(final boolean DO_SET)
	{
		final int MASK = 1;

		final int FLAG = (DO_SET ? (flags | MASK) : (flags & ~MASK));

		flags = FLAG;

		refresh();
	}

	public abstract void onStop();
	public abstract void onPause();
	public abstract void refresh();
}
