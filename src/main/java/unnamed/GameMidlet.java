package unnamed;

/**
 * The MIDlet a phone starts: the game canvas joined to the MIDlet lifecycle.
 */
public class GameMidlet extends AppMidlet
{
    public GameMidlet()
    {
        // Each MIDlet instance makes its own GameScreen and hands it to AppMidlet.
        super(new GameScreen());
    }
}
