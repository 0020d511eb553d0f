package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DamagedSaveTest
{
    @Test
    public void aRecordThatEndsTooSoonLeavesTheDefaults() throws Exception
    {
        File home = java.nio.file.Files.createTempDirectory("damaged").toFile();
        assertEquals(0, Life.run(home.getAbsolutePath(), "damage"));

        GameScreen game = Phone.start("src/test/resources/test.jad", home.getAbsolutePath());
        Phone.toMainMenu();
        assertEquals(0, game.getPlayerName().length);
        assertFalse(Phone.visible(28));
        assertEquals("ALF", new String(game.values[0]));
        assertEquals(10, game.keys.length);
        assertTrue(((GameLoop) game).running);
    }
}
