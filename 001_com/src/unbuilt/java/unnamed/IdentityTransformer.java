/*
 * Transformer that returns each item unchanged, as the same instance, including null.
 */
package unnamed;

public final class IdentityTransformer implements Transformer {
    @Override
    public final Item apply(Item item) {
        return item;
    }
}
