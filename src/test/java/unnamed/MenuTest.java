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
        assertTrue(Phone.tree(45));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(1));
        assertEquals(1, Storage.getStatus());
        assertEquals("Chargement...", new String(Storage.getString(0)));
        assertEquals(1, record("b")[4]);
    }

    @Test
    public void a_menuTreesAreReadWhereTheCodeLooksForThem() throws Exception
    {
        assertEquals(1, ObjectTable.version);
        short[] sound = ObjectTable.table[1 - ObjectTable.version];
        assertEquals(7, sound[178 + 1]);
        assertEquals(7, sound[207 + 1]);
        assertEquals(178, ItemLayout.readChildIndex(sound, 117, 0));
        short[] title = ObjectTable.table[3 - ObjectTable.version];
        assertEquals(15, title[58 + 1]);
        assertEquals(5, title[58 + 23]);
        assertEquals(3, title[87]);
        assertEquals(25, ObjectTable.table[38 - ObjectTable.version][147]);
    }

    @Test
    public void b_soundQuestionSetsTheFlagThenTheTitleLeadsToTheMainMenu() throws Exception
    {
        assertEquals(207, WidgetTree.getCurrentNode());
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(3));
        assertTrue(game.isFlagSet(1));
        assertEquals(1, record("b")[0]);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(5));
    }

    @Test
    public void c_highScoresListTheTenDefaultsInOrder() throws Exception
    {
        Phone.focus(161);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(26));
        String[] names = { "ALF", "BEA", "CAL", "DOT", "EVE", "FAY", "GUS", "HAL", "IVY", "JAY" };
        int[] scores = { 12000, 11000, 10000, 9000, 8000, 7000, 5000, 3000, 2000, 1000 };
        java.util.Vector rows = Phone.find(2);
        for (int row = 0; row < rows.size(); row++)
        {
            int n = ((Integer) rows.elementAt(row)).intValue();
            assertEquals((row + 1) + ". " + names[row] + " " + scores[row], new String(ItemRenderer.getLabel(Phone.nodes(), n)));
        }
        assertEquals(10, rows.size());
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
    }

    @Test
    public void d_aboutShowsNameVersionAndVendorOfTheManifest() throws Exception
    {
        Phone.focus(-31);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(22));
        assertEquals("Unnamed 1.0.0\nUnnamed Developers", Phone.label(197));
    }

    @Test
    public void e_soundItemSwitchesTheFlagAndItsLabel() throws Exception
    {
        Phone.focus(136);
        Phone.key(Phone.FIRE);
        assertFalse(game.isFlagSet(1));
        assertEquals("Son : non", Phone.label(136));
        assertEquals(0, record("b")[0]);
        Phone.key(Phone.FIRE);
        assertTrue(game.isFlagSet(1));
        assertEquals("Son : oui", Phone.label(136));
    }

    @Test
    public void f_languageItemReloadsTheText() throws Exception
    {
        Phone.focus(135);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(46));
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(22));
        assertEquals(0, Storage.getStatus());
        assertEquals("Loading...", new String(Storage.getString(0)));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
    }

    @Test
    public void g_newGameAsksForANameThatCannotBeEmpty() throws Exception
    {
        assertFalse(Phone.visible(28));
        Phone.focus(30);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(38));
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.tree(38));
        Phone.key('2');
        Phone.key('2');
        Phone.frames(25);
        Phone.key('3');
        Phone.frames(25);
        assertEquals("bd", Phone.label(209).toLowerCase());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("b", Phone.label(209).toLowerCase());
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.tree(6));
        assertArrayEquals("b".toCharArray(), new String(game.getPlayerName()).toLowerCase().toCharArray());
    }

    @Test
    public void gb_aStoredGameIsOnlyOverwrittenAfterTheConfirmation() throws Exception
    {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
        Phone.focus(30);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(37));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.tree(5));
        assertEquals("b", new String(game.getPlayerName()).toLowerCase());
    }

    @Test
    public void h_continueAndTheModeChoiceStartChapterOne() throws Exception
    {
        assertTrue(Phone.visible(28));
        Phone.focus(28);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.tree(6));
        Phone.key(Phone.FIRE);
        long end = System.currentTimeMillis() + 10000;
        while ((game.peek() != 7 || game.getMode() != 0) && System.currentTimeMillis() < end)
        {
            Phone.frames(1);
        }
        assertEquals(7, game.peek());
        assertEquals(0, game.getMode());
        assertEquals(1, game.getRow() + 1);
    }
}
