package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A timed game past the free scenes: the pause menu, spot the difference, the chapter end, a
 * puzzle scene, and the end of the story. The scenes before each step are set done as a save
 * would hold them, then Continue picks the story up there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
        Phone.toMainMenu();
        Phone.newGame(41);
    }

    /** Sets the scenes of this chapter before col done, then goes on from the menu with Continue. */
    static void resumeAt(int row, int col) throws Exception
    {
        for (int c = 0; c < col; c++)
        {
            game.states[row][c] = 1;
        }
        game.setRow(row);
        game.setCol(col);
        game.replaceTop(2);
        Phone.screen(4);
        Phone.tree(5);
        Phone.focus(28);
        Phone.key(Phone.FIRE);
        Phone.screen(8);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
    }

    /** Giving up asks first; no goes on with the scene. */
    static void giveUpAndSayNo() throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(game.isActive());
        Phone.frames(20);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(game.isActive());
        assertEquals(1, game.getState());
    }

    /** From a won last scene: the chapter's stats, then its outro. */
    static void statsThenOutro() throws Exception
    {
        Phone.key(Phone.FIRE);
        Phone.frames(5);
        assertEquals(4, game.getMode());
        Phone.key(Phone.FIRE);
        assertEquals(5, game.getMode());
    }

    @Test
    public void a_pauseMenuResumesTogglesSoundAndGoesBackToTheSceneList() throws Exception
    {
        resumeAt(0, 3);
        assertEquals(1, game.getCurrentState());
        Phone.key(Phone.FIRE);
        Phone.dismiss();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(40));
        assertEquals(6, game.peek());
        Phone.focus(219);
        boolean sound = game.isFlagSet(1);
        Phone.key(Phone.FIRE);
        assertEquals(!sound, game.isFlagSet(1));
        Phone.focus(217);
        Phone.key(Phone.FIRE);
        Phone.frames(3);
        assertEquals(7, game.peek());
        assertEquals(2, game.getMode());
    }

    @Test
    public void b_spotTheDifferenceShowsItsIntroThenIsWonByFindingTheChanges() throws Exception
    {
        Phone.dismiss();
        if (game.getState() == 2)
        {
            Phone.key(Phone.FIRE);
        }
        assertEquals(1, game.getState());
        assertEquals(8, Phone.entries(3, false).size() + Phone.entries(4, false).size());
        // the n/N count in the bottom bar rises with a find
        int[] count = Phone.pixels(46, game.getHeight() - 20, 22, 20);
        Phone.pointAt(((Integer) Phone.entries(3, false).elementAt(0)).intValue());
        Phone.key(Phone.FIRE);
        Phone.frames(60);
        assertEquals(1, game.getCurrentHitsByte());
        assertFalse(java.util.Arrays.equals(count, Phone.pixels(46, game.getHeight() - 20, 22, 20)));
        Phone.findAll(3, 4);
        assertEquals(3, game.getState());
        assertEquals(1, game.states[0][3]);
    }

    @Test
    public void c_chapterEndShowsTheStatsThenTheOutroThenTheNextChapter() throws Exception
    {
        int lives = game.getLives();
        statsThenOutro();
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.screen(7));
        assertEquals(1, game.getRow());
        assertEquals(0, game.getMode());
        assertEquals(lives + 2, game.getLives());
    }

    @Test
    public void d_aPuzzleSceneIsSolvedByUsingItsSlotsInTurn() throws Exception
    {
        resumeAt(1, 3);
        assertEquals(2, game.getCurrentState());
        Phone.key(Phone.FIRE);
        assertEquals(1, game.getState());
        // a spot that is no slot says so
        game.posX = 0;
        game.posY = 0;
        Phone.frames(2);
        Phone.key(Phone.FIRE);
        assertEquals("That does not work here.", new String((char[]) Phone.get(TextPanel.class, "text")));
        // a slot under the pointer shows its name
        Phone.pointAt(game.indices[0]);
        Phone.frames(3);
        assertEquals("An old rope. Pull it and something falls.", new String((char[]) Phone.get(TextPanel.class, "text")));
        giveUpAndSayNo();
        // slot 0 opens 1, 1 opens 2, 2 opens the three planks 3-5; the last plank laid opens 6,
        // which marks the scene won with a message and opens 7, the end
        int[] order = { 0, 1, 2, 4, 5, 3, 6, 7 };
        for (int i = 0; i < order.length; i++)
        {
            Phone.dismiss();
            if (game.isActive())
            {
                Phone.key(Phone.RIGHT_SOFT);
            }
            Phone.pointAt(game.indices[order[i]]);
            Phone.key(Phone.FIRE);
            Phone.frames(60);
        }
        // slot 7 waits five seconds, while the awards it gives are read, then ends the scene
        for (int k = 0; k < 20 && game.getState() == 1; k++)
        {
            Phone.dismiss();
            Phone.frames(10);
        }
        assertEquals(3, game.getState());
        assertEquals(1, game.states[1][3]);
    }

    @Test
    public void e_givingUpAndQuittingFromThePauseMenuAskFirst() throws Exception
    {
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen(8));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen(7));
        Phone.key(Phone.FIRE);
        Phone.dismiss();
        giveUpAndSayNo();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(40));
        assertFalse(Phone.visible(218));
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(41));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(40));
        Phone.focus(250);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(41));
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.screen(4));
        assertTrue(Phone.tree(5));
        assertEquals(0, game.states[1][4]);
    }

    @Test
    public void f_theLastChapterEndsTheStoryAndEntersTheHighScores() throws Exception
    {
        for (int r = 0; r < 5; r++)
        {
            for (int c = 0; c < game.states[r].length; c++)
            {
                game.states[r][c] = 1;
            }
        }
        resumeAt(5, 4);
        // a story with a score that enters the table
        game.setTotalSteps(11500);
        Phone.findAll(2);
        assertEquals(3, game.getState());
        statsThenOutro();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(6, game.getMode());
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.screen(4));
        assertTrue(Phone.tree(5));
        assertEquals(0, game.getPlayerName().length);
        assertTrue(game.lastIndex >= 0);
        assertEquals("a", new String(game.values[game.lastIndex]));
        assertTrue(game.keys[game.lastIndex] > 11500);
        for (int i = 1; i < game.keys.length; i++)
        {
            assertTrue(game.keys[i - 1] >= game.keys[i]);
        }
    }
}
