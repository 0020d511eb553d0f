package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
    public void theShippedLanguagesAreFoundAndNoneIsChosen()
    {
        assertEquals(2, Storage.count());
        assertEquals("English", new String(Storage.getName(0)));
        assertEquals("Français", new String(Storage.getName(1)));
        assertEquals(-1, Storage.getStatus());
    }

    @Test
    public void aBankHoldsOnlyItsOwnIdsInTheChosenLanguage()
    {
        Storage.setStatus(1);
        Storage.loadText(1, "/text_.utf8");
        assertTrue(Storage.hasText(65536));
        assertFalse(Storage.hasText(0));
        assertEquals("Langue", new String(Storage.getString(65670)));
        assertEquals(0, Storage.getString(0).length);
        Storage.unloadText(1);
        assertFalse(Storage.hasText(65536));
        assertEquals(0, Storage.getString(65670).length);
    }

    @Test
    public void anIdGivesTheSameTextEveryTimeAndAnUnknownIdAnEmptyOne()
    {
        Storage.loadText(0, "/text_.utf8");
        assertSame(Storage.getString(10), Storage.getString(10));
        assertEquals("OK", new String(Storage.getString(10)));
        assertEquals(0, Storage.getString(131622).length);
        assertEquals(0, Storage.getString(-5).length);
    }

    @Test
    public void formatFillsNumberedPlaceholders()
    {
        char[][] params = { "1".toCharArray(), "ANN".toCharArray(), "900".toCharArray() };
        assertEquals("1. ANN 900", new String(Storage.format("{0}. {1} {2}".toCharArray(), params)));
        assertEquals("Press  now", new String(Storage.format("Press {4} now".toCharArray(), params)));
        assertEquals("{x} and {", new String(Storage.format("{x} and {".toCharArray(), params)));
        assertEquals("Hi Bo", new String(Storage.format("Hi {0}".toCharArray(), "Bo".toCharArray())));
        assertNull(Storage.format(null, params));
    }

    @Test
    public void lineBreaksAreKeptFromTheFile()
    {
        Storage.loadText(1, "/text_.utf8");
        assertEquals("{0} {1}\n{2}", new String(Storage.getString(65671)));
    }
}
