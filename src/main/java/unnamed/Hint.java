package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound player for the tracks of AudioResources.resourceTable: track n is the name at 2n and its
 * type at 2n + 1. Music loops, jingles and effects play once; one music or jingle plays at a time,
 * and effects play over it. The arrays and the lock are made by GameScreen's load step 2. Nothing
 * plays while the sound flag (bit 1) is off, and a host that cannot play a track leaves the game
 * silent.
 */
public abstract class Hint extends PuzzleBoard
{
    /** Tracks below this index are music and loop. */
    private static final int LOOPED_TRACKS = 4;
    /** Tracks from this index on are effects. */
    private static final int EFFECT_TRACKS = 7;

    /**
     * All four arrays are indexed by track and must be as long as players.
     */
    Player[] players;
    int[] volumes;
    /** Loop count of each track, as Player.setLoopCount takes it. */
    int[] counts;
    /** Whether each track has been started and not stopped since. */
    boolean[] flags;
    Object lock;

    /**
     * Sets the loop counts and closes every player, so the tracks are loaded again when needed.
     */
    public final void initHints()
    {
        synchronized (lock)
        {
            for (int i = 0; i < players.length; i++)
            {
                // A loop count of -1 repeats forever and 1 plays once. It takes effect when the
                // track is next loaded, which is why each player is closed here.
                counts[i] = i < LOOPED_TRACKS ? -1 : 1;
                close(i);
            }
        }
    }

    /**
     * Loads the tracks whose bits are set in mask and closes the others; the first of them is the
     * music and starts.
     */
    public final void playSound(String[] table, int mask)
    {
        synchronized (lock)
        {
            int first = -1;
            for (int i = 0; i < players.length; i++)
            {
                // Bit i selects track i, so only tracks 0-31 can be chosen.
                if ((mask & 1 << i) == 0)
                {
                    close(i);
                }
                else
                {
                    load(table, i);
                    if (first == -1)
                    {
                        first = i;
                    }
                }
            }
            if (first != -1)
            {
                showHint(first);
            }
        }
    }

    /**
     * Plays track n from its start; music or a jingle stops the track that plays before it.
     */
    public final void showHint(int n)
    {
        // This is checked before taking the lock, since the arrays and the lock do not exist
        // before load step 2.
        if (!isFlagSet(1) || players == null)
        {
            return;
        }
        synchronized (lock)
        {
            // Tracks 0-6 stop everything that plays, effects included. An effect stops nothing.
            if (n < EFFECT_TRACKS)
            {
                silence(true);
            }
            Player player = load(AudioResources.resourceTable, n);
            if (player == null)
            {
                return;
            }
            try
            {
                // Rewinding makes a track that played before start from its beginning.
                player.setMediaTime(0);
                player.start();
                flags[n] = true;
            }
            catch (Exception e)
            {
                // A player that fails to start is closed, so the next call loads it again.
                close(n);
            }
        }
    }

    /**
     * Restarts the music of a screen: 0 the menus, 1 the scene list.
     */
    public final void setHintState(int state)
    {
        showHint(state);
    }

    /** Stops the music; a jingle or an effect plays to its end. */
    public final void resetHint()
    {
        silence(false);
    }

    /** Stops every track that plays, or only the music. */
    private void silence(boolean all)
    {
        if (players == null)
        {
            return;
        }
        synchronized (lock)
        {
            // With all false, only the looping music tracks below 4 are stopped.
            for (int i = 0; i < (all ? players.length : LOOPED_TRACKS); i++)
            {
                if (flags[i])
                {
                    // The flag is cleared before stop, so a failing stop still counts the track as
                    // stopped.
                    flags[i] = false;
                    try
                    {
                        players[i].stop();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    /** Frees every player. */
    public final void releaseHint()
    {
        if (players == null)
        {
            return;
        }
        synchronized (lock)
        {
            for (int i = 0; i < players.length; i++)
            {
                close(i);
            }
        }
    }

    public final void clearHints()
    {
        releaseHint();
    }

    /** The sound flag changed: turning it off stops what plays. */
    public final void refresh()
    {
        if (!isFlagSet(1))
        {
            silence(true);
        }
    }

    /** The loop is going to wait while the phone is paused: nothing plays. */
    public final void onInit()
    {
        silence(true);
    }

    /** The loop has ended. */
    public final void onReset()
    {
        releaseHint();
    }

    private Player load(String[] table, int n)
    {
        if (players[n] == null)
        {
            try
            {
                byte[] data = PakLoader.readResource(table[2 * n]);
                Player player = Manager.createPlayer(new ByteArrayInputStream(data), table[2 * n + 1]);
                // The player is stored before realize, so close() in the catch frees a half-loaded
                // player.
                players[n] = player;
                player.realize();
                player.prefetch();
                // Set before start, since a started player rejects a new loop count.
                player.setLoopCount(counts[n]);
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null)
                {
                    // A volume of 1 gives level 100, the top of VolumeControl's range.
                    volume.setLevel(100 * volumes[n]);
                }
            }
            catch (Exception e)
            {
                close(n);
            }
        }
        return players[n];
    }

    private void close(int n)
    {
        // The flag is cleared even when there is no player to close.
        flags[n] = false;
        if (players[n] != null)
        {
            players[n].close();
            players[n] = null;
        }
    }
}
