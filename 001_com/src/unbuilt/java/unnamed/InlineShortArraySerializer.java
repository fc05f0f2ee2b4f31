/*
 * Serializes an UnsignedShortArray as inline elements. Reading appends each decoded short to an
 * UnsignedShortArrayBuilder, and writing encodes the first i stored values in order through the
 * shared descriptor.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.encoding.Encoder;

public final class InlineShortArraySerializer extends ArraySerializerBase {
  public static final InlineShortArraySerializer INSTANCE;

  static {
    // Dereferencing COMPANION makes class loading fail early if it is null, before INSTANCE is
    // built.
    UnsignedShort.COMPANION.getClass();
    INSTANCE = new InlineShortArraySerializer(UnsignedShortSerializer.INSTANCE);
  }

  public InlineShortArraySerializer(KSerializer kSerializer) {
    super(kSerializer);
  }

  @Override
  public final int getSize(Object obj) {
    short[] values = ((UnsignedShortArray) obj).storage;
    return values.length;
  }

  @Override
  public final void readElement(ElementDecoder decoder, int i, Object obj) {
    UnsignedShortArrayBuilder sb = (UnsignedShortArrayBuilder) obj;
    short value = decoder.decodeInlineElement(this.descriptor, i).decodeShort();
    // Room is ensured before position++ indexes the buffer, so every append lands inside it.
    ArrayBuilderBase.ensureRoomForOne(sb);
    sb.buffer[sb.position++] = value;
  }

  @Override
  public final Object toBuilder(Object obj) {
    short[] values = ((UnsignedShortArray) obj).storage;
    UnsignedShortArrayBuilder sb = new UnsignedShortArrayBuilder();
    // The builder starts from the existing array with position at its end, so decoded elements are
    // appended after the current ones.
    sb.buffer = values;
    sb.position = values.length;
    sb.ensureCapacity(10);
    return sb;
  }

  @Override
  public final Object empty() {
    short[] array = new short[0];
    return new UnsignedShortArray(array);
  }

  @Override
  public final void writeContent(ElementEncoder encoder, Object obj, int i) {
    short[] values = ((UnsignedShortArray) obj).storage;
    // Only the first i values are written, with i supplied by the caller.
    for (int index = 0; index < i; index++) {
      Encoder elementEncoder = encoder.encodeInlineElement(this.descriptor, index);
      elementEncoder.encodeShort(values[index]);
    }
  }
}
