/*
 * Abstract subclass of LayoutElement that adds no members.
 */
package unnamed;

public abstract class LayoutBase extends LayoutElement {}
