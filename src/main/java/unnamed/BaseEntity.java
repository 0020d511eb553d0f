/*
 * Abstract subclass of KeypadBase that declares no members of its own.
 */
package unnamed;

public abstract class BaseEntity extends KeypadBase {
}
