/*
 * Checks text banks and placeholder formatting in Storage; every test starts with the store reset
 * and banks 0 to 2 unloaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class StorageTest
{
    @Before
    public void languages()
    {
        Storage.reset();
        for (int bank = 0; bank < 3; bank++)
        {
            Storage.unloadText(bank);
        }
    }

    @Test
    public void aBankHoldsOnlyItsOwnIdsInTheChosenLanguageUntilUnloaded()
    {
        Storage.setStatus(1);
        Storage.loadText(1, "/text_.utf8");
        // 65670 is 1 << 16 plus 134, an id of bank 1, the only bank loaded; ids 0, 131622 and -5
        // fall in no loaded bank and give empty arrays.
        assertEquals("Langue", new String(Storage.getString(65670)));
        assertEquals("{0} {1}\n{2}", new String(Storage.getString(65671)));
        // bank 0 is not loaded, and no bank holds an unknown or negative id
        assertEquals(0, Storage.getString(0).length);
        assertEquals(0, Storage.getString(131622).length);
        assertEquals(0, Storage.getString(-5).length);
        Storage.unloadText(1);
        assertEquals(0, Storage.getString(65670).length);
    }

    @Test
    public void formatFillsNumberedPlaceholders()
    {
        char[][] params = { "1".toCharArray(), "ANN".toCharArray(), "900".toCharArray() };
        assertEquals("1. ANN 900", new String(Storage.format("{0}. {1} {2}".toCharArray(), params)));
        // {4} has no parameter and becomes empty, leaving two spaces; a non-numeric or unclosed
        // brace stays as written.
        assertEquals("Press  now", new String(Storage.format("Press {4} now".toCharArray(), params)));
        assertEquals("{x} and {", new String(Storage.format("{x} and {".toCharArray(), params)));
        assertNull(Storage.format(null, params));
    }
}
