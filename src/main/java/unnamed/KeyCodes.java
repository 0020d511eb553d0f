package unnamed;

public abstract class KeyCodes extends KeyInput
{
}
