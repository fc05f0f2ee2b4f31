/*
 * Converts NotificationData to and from a structured format with kotlinx.serialization, using a
 * five-element descriptor built once in the static initializer. The element indices tie the
 * descriptor, childSerializers and both the read and write paths together. Index 0 is the long
 * timeLeft, 1 and 2 are the strings title and body, 3 is the int identifier, and 4 is the nullable
 * JSON userInfo, the only optional element. Decoding fills locals in whatever order the decoder
 * reports indices and then builds the object, while encoding writes the elements in index order.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class NotificationDataSerializer implements GeneratedKSerializer {
    public static final NotificationDataSerializer INSTANCE = new NotificationDataSerializer();
    private static final SerialDescriptor descriptor;

    static {
        // The third argument is the element count. The addElement calls must stay in index order,
        // and the true flag marks userInfo as optional.
        GeneratedDescriptor desc = new GeneratedDescriptor("com.norsalix.green.generalcocossdk.notifications.NotificationData", INSTANCE, 5);
        desc.addElement("timeLeft", false);
        desc.addElement("title", false);
        desc.addElement("body", false);
        desc.addElement("identifier", false);
        desc.addElement("userInfo", true);
        descriptor = desc;
    }

    @Override
    public final SerialDescriptor getDescriptor() {

        return descriptor;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {

        return SerializerArrays.EMPTY;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Array slots match the descriptor indices, and slot 4 wraps the JSON serializer as
        // nullable so that userInfo may be null.
        KSerializer serializer = SerializerBuiltins.nullable(JsonKSerializer.INSTANCE);
        KSerializer[] serializers = new KSerializer[5];
        serializers[0] = LongKSerializer.INSTANCE;
        serializers[2] = serializers[1] = StringKSerializer.INSTANCE;
        serializers[3] = IntKSerializer.INSTANCE;
        serializers[4] = serializer;
        return serializers;
    }

    @Override
    public final Object deserialize(Decoder decoder) {

        SerialDescriptor descriptor = getDescriptor();

        StructureDecoder compositeDecoder = decoder.b(descriptor);

        // seen collects one bit per decoded element (bit n for index n) and is passed with the
        // values to the NotificationData constructor. For input that holds every field except
        // userInfo, seen ends as 1|2|4|8 = 15 and userInfo stays null.
        int seen = 0;
        int identifier = 0;
        long timeLeft = 0L;
        String title = null;
        String body = null;
        kotlinx.serialization.json.c userInfo = null;

        int decoding = 1;
        while (decoding != 0) {
            // The loop ends when the decoder returns -1, the kotlinx done marker, and a repeated
            // index overwrites the earlier value. Any index outside 0 to 4 goes to
            // SerializationErrors.unknownField.
            int index = compositeDecoder.decodeElementIndex(descriptor);
            if (index == -1) {
                decoding = 0;
            } else if (index != 0) {

                if (index != 1) {

                    if (index != 2) {

                        if (index != 3) {
                            if (index == 4) {

                                // The current userInfo is passed as the previous value, so the
                                // decoder receives whatever was read for this element so far.
                                userInfo = (kotlinx.serialization.json.c) compositeDecoder.decodeNullableElement(descriptor, 4, JsonKSerializer.INSTANCE, userInfo);
                                seen |= 0x10;
                            } else {
                                SerializationErrors.unknownField(index);
                                return null;
                            }
                        } else {

                            identifier = compositeDecoder.decodeIntElement(descriptor, 3);
                            seen |= 8;
                        }
                    } else {

                        body = compositeDecoder.decodeStringElement(descriptor, 2);
                        seen |= 4;
                    }
                } else {

                    title = compositeDecoder.decodeStringElement(descriptor, 1);
                    seen |= 2;
                }

            } else {
                timeLeft = compositeDecoder.decodeLongElement(descriptor, 0);
                seen |= 1;
            }
        }

        // endStructure runs only after every element has been read, so the decoder finishes the
        // structure before the object is built.
        compositeDecoder.endStructure(descriptor);
        return new NotificationData(seen, timeLeft, title, body, identifier, userInfo);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        NotificationData data = (NotificationData) value;

        SerialDescriptor descriptor = getDescriptor();

        StructureEncoder compositeEncoder = encoder.b(descriptor);

        long timeLeft = data.timeLeft;
        kotlinx.serialization.json.c userInfo = data.userInfo;

        compositeEncoder.encodeLongElement(descriptor, 0, timeLeft);
        compositeEncoder.encodeStringElement(descriptor, 1, data.title);
        compositeEncoder.encodeStringElement(descriptor, 2, data.body);
        compositeEncoder.encodeIntElement(descriptor, 3, data.identifier);
        // userInfo is skipped when it is null and the encoder is set not to write defaults, so
        // that output holds only four elements, which decoding accepts because index 4 is
        // optional.
        if (compositeEncoder.shouldEncodeDefaults(descriptor) || userInfo != null) {

            compositeEncoder.encodeNullableElement(descriptor, 4, JsonKSerializer.INSTANCE, userInfo);
        }
        compositeEncoder.endStructure(descriptor);

    }
}
