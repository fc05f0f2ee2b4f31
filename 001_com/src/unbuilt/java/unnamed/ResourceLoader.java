/*
 * Loader contract: canLoad tests a model, and load builds a Resource for it at a width, height and
 * options.
 */
package unnamed;

public interface ResourceLoader {
    boolean canLoad(Object model);
    Resource load(Object model, int width, int height, LoadOptions options);
}
