package unnamed;

public abstract class GameBase extends Camera
{
}
