/*
 * Abstract subclass of FullScreenCanvas that adds no members of its own.
 */
package unnamed;

public abstract class BaseLayer extends FullScreenCanvas
{
}
