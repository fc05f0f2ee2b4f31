/*
 * Immutable holder that ties two Class objects to a SessionFactory2 converter, with no behaviour
 * of its own.
 */
package unnamed;

public final class TypeMapping {
  public final Class type;
  public final Class otherType;
  public final SessionFactory2 converter;

  public TypeMapping(Class type, Class otherType, SessionFactory2 converter) {
    this.type = type;
    this.otherType = otherType;
    this.converter = converter;
  }
}
