/*
 * Single-method factory that turns a DrawContext into a ResourceLoader.
 */
package unnamed;

public interface SessionFactory2 {
    ResourceLoader create(DrawContext context);
}
