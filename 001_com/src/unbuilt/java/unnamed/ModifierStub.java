/*
 * Declares a final BaseColumnModifier subclass that adds no members.
 */
package unnamed;

public final class ModifierStub extends BaseColumnModifier {
}
