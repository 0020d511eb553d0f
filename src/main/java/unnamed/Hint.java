package unnamed;

public abstract class Hint extends PuzzleBoard
{
}
