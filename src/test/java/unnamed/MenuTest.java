/*
 * Walks one MIDlet with in-memory record stores from its first boot through the menus, in test
 * name order. Each test leaves the screen that the next one starts from. The checks cover widget
 * tree and item ids, text in the chosen language, sound flags, and the bytes stored in records "a"
 * and "b". DemoTest also reads stored bytes through the record helper.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs, played in order from a first start, as a player goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
    }

    /**
     * Opens only an existing store, without creating it, and reads record 1. The store is closed
     * in finally even when the read throws. A record saved with no data comes back as null, which
     * DemoTest relies on.
     */
    static byte[] record(String name) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try
        {
            return store.getRecord(1);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    @Test
    public void a0_bootShowsTheLanguageListAndTheChoiceIsStored() throws Exception
    {
        // DOWN picks the second language, whose text is French, as the later labels show.
        Phone.tree(45);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.tree(1);
        assertEquals(1, Storage.getStatus());
        assertEquals("Chargement...", new String(Storage.getString(0)));
        // Byte 4 of record "b" holds 1, the same value Storage reports as the status.
        assertEquals(1, record("b")[4]);
    }

    @Test
    public void b_soundQuestionSetsTheFlagThenTheTitleLeadsToTheMainMenuWithTheLoopingTheme() throws Exception
    {
        // Node 207 has the focus on the sound question. UP moves to the answer that turns sound
        // on, and byte 0 of record "b" then stores it.
        assertEquals(207, WidgetTree.getCurrentNode());
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.tree(3);
        assertTrue(game.isFlagSet(1));
        assertEquals(1, record("b")[0]);
        // the frame round the white box of the game's name closes on every side and corner
        int[] p = Phone.pixels(0, 0, 176, 220);
        // The first white pixel in row order is the box's top left corner. For example, index 5320
        // gives left 5320 % 176 = 40 and top 5320 / 176 = 30.
        int at = 0;
        while ((p[at] & 0xFFFFFF) != 0xFFFFFF)
            at++;
        int left = at % 176, top = at / 176, right = left, bottom = top;
        // Right and bottom grow along the top row and the left column while the pixels stay white,
        // so the box is taken as a white rectangle.
        while ((p[top * 176 + right + 1] & 0xFFFFFF) == 0xFFFFFF)
            right++;
        while ((p[(bottom + 1) * 176 + left] & 0xFFFFFF) == 0xFFFFFF)
            bottom++;
        // Every pixel in a four-pixel band outside the box, corners included, must be the frame
        // colour; the message names the failing x,y.
        for (int y = top - 4; y <= bottom + 4; y++)
            for (int x = left - 4; x <= right + 4; x++)
                if (x < left || x > right || y < top || y > bottom)
                    assertEquals(x + "," + y, 0x603020, p[y * 176 + x] & 0xFFFFFF);
        Phone.key(Phone.FIRE);
        Phone.tree(5);
        // the menu's side bars stand at both edges
        int[] row = Phone.pixels(0, 10, 176, 1);
        // Row 10 comes from a fresh paint of the 176-pixel-wide screen, so columns 0 and 175 are
        // its two edges.
        assertEquals(0x605040, row[0] & 0xFFFFFF);
        assertEquals(0x605040, row[175] & 0xFFFFFF);
        // flags[0] is true while the theme plays; the pause in the next test clears it.
        assertTrue(game.flags[0]);
        assertEquals(-1, game.counts[0]);
    }

    @Test
    public void bb_pauseStopsTheThemeAndResumeRestartsItAfterHalfASecond() throws Exception
    {
        AppMidlet.instance.pauseApp();
        Phone.paused();
        assertFalse(game.flags[0]);
        // Taken before startApp, so the wait of over 500 ms counts from the resume call to the
        // theme's flag.
        long resumed = System.currentTimeMillis();
        AppMidlet.instance.startApp();
        Phone.until("the theme", () -> game.flags[0]);
        assertTrue(System.currentTimeMillis() - resumed > 500);
    }

    @Test
    public void c_highScoresListTheTenDefaultsInOrder() throws Exception
    {
        Phone.focus(161);
        Phone.key(Phone.FIRE);
        Phone.tree(26);
        // Nodes with id 2 are the table's rows, found in tree order, so the first is rank 1 and
        // the last is rank 10.
        java.util.Vector rows = Phone.find(2);
        assertEquals(10, rows.size());
        assertEquals("1. ALF 12000", new String(ItemRenderer.getLabel(Phone.nodes(), ((Integer) rows.firstElement()).intValue())));
        assertEquals("10. JAY 1000", new String(ItemRenderer.getLabel(Phone.nodes(), ((Integer) rows.lastElement()).intValue())));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
    }

    @Test
    public void d_aboutShowsNameVersionAndVendorOfTheManifest() throws Exception
    {
        // Item -31 opens tree 22, which also holds the sound and language items that the next two
        // tests use; this test leaves it open.
        Phone.focus(-31);
        Phone.key(Phone.FIRE);
        Phone.tree(22);
        assertEquals("Unnamed 1.0.0\nUnnamed Developers", Phone.label(197));
    }

    @Test
    public void e_soundItemSwitchesTheFlagAndItsLabel() throws Exception
    {
        Phone.focus(136);
        Phone.key(Phone.FIRE);
        // Switching sound off stops the theme at once, relabels the item in French and writes 0 to
        // byte 0 of record "b". A second FIRE switches it all back.
        assertFalse(game.isFlagSet(1));
        assertFalse(game.flags[0]);
        assertEquals("Son : non", Phone.label(136));
        assertEquals(0, record("b")[0]);
        Phone.key(Phone.FIRE);
        assertTrue(game.isFlagSet(1));
        assertTrue(game.flags[0]);
        assertEquals("Son : oui", Phone.label(136));
    }

    @Test
    public void f_languageItemReloadsTheText() throws Exception
    {
        Phone.focus(135);
        Phone.key(Phone.FIRE);
        Phone.tree(46);
        // UP moves back to the first language, whose text is English, and the status falls to 0.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.tree(22);
        assertEquals(0, Storage.getStatus());
        assertEquals("Loading...", new String(Storage.getString(0)));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
    }

    @Test
    public void g_newGameAsksForANameThatCannotBeEmpty() throws Exception
    {
        // Item 28, the continue item, stays hidden while no game is stored.
        assertFalse(Phone.visible(28));
        Phone.focus(30);
        Phone.key(Phone.FIRE);
        Phone.tree(38);
        // With an empty name, the left softkey stays on tree 38.
        Phone.key(Phone.LEFT_SOFT);
        Phone.tree(38);
        // Two quick presses of '2' cycle to 'b', and 25 frames let the letter settle before '3'
        // adds 'd'. The right softkey then deletes the last letter. Labels are lowercased, so only
        // the letters are compared.
        Phone.key('2');
        Phone.key('2');
        Phone.frames(25);
        Phone.key('3');
        Phone.frames(25);
        assertEquals("bd", Phone.label(209).toLowerCase());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("b", Phone.label(209).toLowerCase());
        Phone.key(Phone.LEFT_SOFT);
        Phone.tree(6);
        assertArrayEquals("b".toCharArray(), new String(game.getPlayerName()).toLowerCase().toCharArray());
    }

    @Test
    public void gb_aStoredGameIsOnlyOverwrittenAfterTheConfirmation() throws Exception
    {
        // Back to the main menu. With a game now stored, new game asks for confirmation in tree
        // 37, and the right softkey declines it, which keeps the name.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        Phone.focus(30);
        Phone.key(Phone.FIRE);
        Phone.tree(37);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        assertEquals("b", new String(game.getPlayerName()).toLowerCase());
    }

    @Test
    public void h_continueAndTheModeChoiceStartChapterOne() throws Exception
    {
        assertTrue(Phone.visible(28));
        Phone.focus(28);
        Phone.key(Phone.FIRE);
        Phone.tree(6);
        // FIRE takes the focused mode. Mode 0 and row 0 mean chapter one started from the stored
        // game.
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        assertEquals(0, game.getMode());
        assertEquals(1, game.getRow() + 1);
    }

    @Test
    public void i_confirmingTheOverwriteStartsANewRelaxedGameWithoutATimer() throws Exception
    {
        // From the chapter intro into screen 7, then back to the main menu with the right softkey.
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.tree(5);
        Phone.focus(30);
        Phone.key(Phone.FIRE);
        Phone.tree(37);
        // This time the left softkey confirms the overwrite, and a single '2' names the game 'a'.
        Phone.key(Phone.LEFT_SOFT);
        Phone.tree(38);
        Phone.key('2');
        Phone.key(Phone.LEFT_SOFT);
        Phone.tree(6);
        assertEquals("a", new String(game.getPlayerName()).toLowerCase());
        // Item 42 is the relaxed mode, as in Phone.newGame.
        Phone.focus(42);
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        Phone.enterFirstScene();
        Phone.dismiss();
        assertTrue(game.isPhaseTwo());
        // In this mode the timer stays the same across 40 frames of play.
        int timer = game.getCurrentTimer();
        Phone.frames(40);
        assertEquals(timer, game.getCurrentTimer());
    }
}
