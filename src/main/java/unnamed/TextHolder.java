/*
 * Gives subclasses two public character arrays, primary and secondary.
 */
package unnamed;

public abstract class TextHolder extends KeyCodes {

	public char[] primaryChars;
	
	public char[] secondaryChars;
}
