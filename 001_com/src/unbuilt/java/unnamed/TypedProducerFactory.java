/*
 * Creates a producer by type byte: 0 gives SimpleProducer and any other value AlternateProducer.
 * Each receives this factory.
 */
package unnamed;

public final class TypedProducerFactory extends NsdkLogger {
    public final byte type;

    public TypedProducerFactory(byte type) {
        super((byte) 0);
        this.type = type;
    }

    public final ProducerInterface create() {
        int kind = this.type;
        if (kind == 0) {
            return new SimpleProducer(this);
        }
        return new AlternateProducer(this);
    }
}
