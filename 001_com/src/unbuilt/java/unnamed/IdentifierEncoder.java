/*
 * Stateless singleton encoder that passes an info object's identifier, together with the
 * "identifier" key, to the output given as the second argument; the key is created once, when the
 * class loads.
 */
package unnamed;

import java.io.IOException;

public final class IdentifierEncoder implements Encoder2 {
    public static final IdentifierEncoder INSTANCE = new IdentifierEncoder();
    public static final rn1 IDENTIFIER_KEY = rn1.a("identifier");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((ne3) obj2).a(IDENTIFIER_KEY, ((IdentifiedInfo) ((EncodableInfo) obj)).identifier);
    }
}
