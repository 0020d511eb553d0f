package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A timed game played past the free scenes, won by the game's code: spot the difference, the
 * pause menu, the chapter end, a puzzle scene, giving up and quitting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterTest
{
    /**
     * The tests run in name order and share one game, each going on from where the last stopped.
     */
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.toMainMenu(false);
        Phone.newGame(41);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
    }

    /** From the scene list: wins its three free scenes, up to the intro of the scene after them. */
    static void winTheFreeScenes() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            Phone.enterScene();
            Phone.win();
            Phone.key(Phone.FIRE);
            // the list, and after the last the next scene's loading
            Phone.screen(i < 2 ? 7 : 8);
        }
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        // the scene's intro waits for Start
        Phone.until("the scene's intro", () -> game.getState() == 2);
        Phone.key(Phone.FIRE);
        assertEquals(1, game.getState());
    }

    /** Asks to give up the scene and answers with this soft key. */
    static void giveUp(int answer) throws Exception
    {
        Phone.dismiss();
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(game.isActive());
        Phone.frames(20);
        Phone.key(answer);
        assertFalse(game.isActive());
    }

    @Test
    public void a_spotTheDifferenceShowsItsIntroAndThePauseMenuTogglesTheSound() throws Exception
    {
        winTheFreeScenes();
        // After the three free scenes, column 3 is the current scene.
        assertEquals(3, game.getCol());
        assertEquals(1, game.getCurrentState());
        Phone.dismiss();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(40);
        assertEquals(6, game.peek());
        Phone.focus(219);
        boolean sound = game.isFlagSet(1);
        Phone.key(Phone.FIRE);
        // Focus 219 flips the sound flag, bit 1.
        assertEquals(!sound, game.isFlagSet(1));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.frames(3);
        assertEquals(7, game.peek());
        assertEquals(2, game.getMode());
    }

    @Test
    public void b_spotTheDifferenceIsWonByFindingTheChanges() throws Exception
    {
        Phone.dismiss();
        // Eight differences are split between entry types 3 and 4.
        assertEquals(8, Phone.entries(3, false).size() + Phone.entries(4, false).size());
        Phone.findAll(3, 4);
        assertEquals(3, game.getState());
        // 1 in states marks a won scene.
        assertEquals(1, game.states[0][3]);
    }

    @Test
    public void c_chapterEndShowsTheStatsThenTheOutroThenTheNextChapter() throws Exception
    {
        int lives = game.getLives();
        Phone.key(Phone.FIRE);
        Phone.frames(5);
        assertEquals(4, game.getMode());
        Phone.key(Phone.FIRE);
        assertEquals(5, game.getMode());
        Phone.key(Phone.LEFT_SOFT);
        Phone.screen(7);
        assertEquals(1, game.getRow());
        assertEquals(0, game.getMode());
        // Ending the chapter gives two lives.
        assertEquals(lives + 2, game.getLives());
    }

    @Test
    public void d_aPuzzleSceneIsSolvedByUsingItsSlotsInTurn() throws Exception
    {
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        winTheFreeScenes();
        assertEquals(2, game.getCurrentState());
        // a spot that is no slot says so
        Phone.pointAt(-1);
        Phone.key(Phone.FIRE);
        assertEquals("That does not work here.", new String((char[]) Phone.get(TextPanel.class, "text")));
        // a slot under the pointer shows its name
        Phone.pointAt(game.indices[0]);
        Phone.frames(3);
        assertEquals("An old rope. Pull it and something falls.", new String((char[]) Phone.get(TextPanel.class, "text")));
        // The right soft key declines, so the play goes on in state 1.
        giveUp(Phone.RIGHT_SOFT);
        assertEquals(1, game.getState());
        // slot 0 opens 1, 1 opens 2, 2 opens the three planks 3-5; the last plank laid opens 6,
        // which marks the scene won with a message and opens 7, the end
        int[] order = { 0, 1, 2, 4, 5, 3, 6, 7 };
        for (int i = 0; i < order.length; i++)
        {
            Phone.dismiss();
            // A question left open is declined with the right soft key before the next slot is
            // used.
            if (game.isActive())
            {
                Phone.key(Phone.RIGHT_SOFT);
            }
            Phone.pointAt(game.indices[order[i]]);
            Phone.key(Phone.FIRE);
            if (i == 0)
            {
                // what the slot did stays up while the next one's name would show
                Object said = Phone.get(TextPanel.class, "text");
                Phone.pointAt(game.indices[1]);
                Phone.frames(3);
                assertSame(said, Phone.get(TextPanel.class, "text"));
            }
            // Sixty frames let each slot's action finish before the next one.
            Phone.frames(60);
        }
        // slot 7 waits five seconds, while the awards it gives are read, then ends the scene
        Phone.until("the scene's end", () -> {
            Phone.dismiss();
            return game.getState() == 3;
        });
        assertEquals(1, game.states[1][3]);
    }

    @Test
    public void e_givingUpEndsTheSceneAndQuittingFromThePauseMenuAsksFirst() throws Exception
    {
        Phone.enterScene();
        Phone.key(Phone.FIRE);
        giveUp(Phone.LEFT_SOFT);
        assertEquals(3, game.getState());
        // -1 in states marks a given-up scene.
        assertEquals(-1, game.states[1][4]);
        // a given-up last scene still ends the chapter
        Phone.key(Phone.FIRE);
        Phone.frames(5);
        assertEquals(4, game.getMode());
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.screen(7);
        assertEquals(2, game.getRow());
        // chapter 3 opens on its list
        assertEquals(1, game.getMode());
        Phone.key(Phone.RIGHT);
        Phone.enterScene();
        Phone.dismiss();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(40);
        // Focus 250 asks to quit in tree 41. The right soft key returns to tree 40, and the left
        // one quits to screen 4.
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        Phone.tree(41);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(40);
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        Phone.tree(41);
        Phone.key(Phone.LEFT_SOFT);
        Phone.screen(4);
        Phone.tree(5);
        // Quitting leaves the scene unwon.
        assertEquals(0, game.states[2][game.getCol()]);
    }
}
