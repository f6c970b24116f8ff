/*
 * Contract for objects that return the given text with spans applied.
 */
package ir.lorritor.dastoor.content;

public interface Spanner {
	public CharSequence applySpan(CharSequence text);
}
