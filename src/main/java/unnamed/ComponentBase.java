/*
 * Declares no members: an abstract step between FlaggedScreen and its subclasses.
 */
package unnamed;

public abstract class ComponentBase extends FlaggedScreen
{
}
