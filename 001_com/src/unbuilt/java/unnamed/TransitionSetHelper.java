/*
 * Final subclass of HelperBase that adds no fields or methods of its own.
 */
package unnamed;

public final class TransitionSetHelper extends HelperBase {
}
