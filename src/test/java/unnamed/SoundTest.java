package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Which track plays at each point of a game with sound, and none without. This machine has no
 * audio line: MIDI players start silently, WAV players cannot be made.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.tree(45);
        Phone.key(Phone.FIRE);
        Phone.tree(1);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.tree(3);
    }

    /** The one track that plays, or -1. */
    static int playing()
    {
        int track = -1;
        for (int i = 0; i < game.flags.length; i++)
        {
            if (game.flags[i])
            {
                assertEquals(-1, track);
                track = i;
            }
        }
        return track;
    }

    @Test
    public void a_theThemePlaysInTheMenusAndLoops() throws Exception
    {
        assertTrue(game.isFlagSet(1));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(5));
        assertEquals(0, playing());
        assertEquals(-1, game.counts[0]);
        assertEquals(javax.microedition.media.Player.STARTED, game.players[0].getState());
    }

    @Test
    public void b_soundOffStopsItAndSoundOnPlaysAgain() throws Exception
    {
        Phone.focus(136);
        Phone.key(Phone.FIRE);
        assertEquals(-1, playing());
        Phone.key(Phone.FIRE);
        assertEquals(0, playing());
    }

    @Test
    public void c_pauseStopsTheMusicAndResumeRestartsItAfterHalfASecond() throws Exception
    {
        AppMidlet.instance.pauseApp();
        Phone.frames(3);
        assertEquals(-1, playing());
        AppMidlet.instance.startApp();
        Phone.frames(2);
        assertEquals(-1, playing());
        Phone.frames(15);
        assertEquals(0, playing());
    }

    @Test
    public void d_theSceneListAndTheScenesHaveTheirMusic() throws Exception
    {
        Phone.newGame(41);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(1, playing());
        Phone.key(Phone.FIRE);
        Phone.screen(8);
        assertEquals(2, playing());
        assertEquals(1, game.counts[7]);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(2, playing());
    }

    @Test
    public void e_theMusicGoesOnAfterAnEffect() throws Exception
    {
        Phone.dismiss();
        game.posX = 0;
        game.posY = 0;
        Phone.frames(2);
        Phone.key(Phone.FIRE);
        assertTrue(game.flags[2]);
        assertEquals(1, game.getState());
        assertTrue(((GameLoop) game).running);
    }

    @Test
    public void f_withSoundOffNothingPlays() throws Exception
    {
        game.setFlag(false);
        game.replaceTop(11);
        Phone.screen(7);
        assertEquals(1, game.getMode());
        assertEquals(-1, playing());
        assertFalse(game.players[1] != null && game.players[1].getState() == javax.microedition.media.Player.STARTED);
    }
}
