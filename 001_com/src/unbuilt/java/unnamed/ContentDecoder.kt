/*
 * Converts response bodies to values and values to text bodies, trying the converter list before
 * using the JSON format directly. Both directions walk the converters as a flow and stop at the
 * first non-null output.
 */
package unnamed

import java.nio.charset.Charset

/**
 * Decodes and encodes bodies with the registered converters, falling back to the JSON format.
 */
class ContentDecoder(val json: JsonFormat) {
    /**
     * Builds one JSON extension per registered factory, each wrapping the same format; the factory
     * value itself is ignored.
     */
    val converters =
        ConverterFactories.all.mapTo(ArrayList()) { _ ->
            JsonConverterExtension(json)
        }

    suspend fun decode(
        charset: Charset,
        type: BodyType,
        body: ResponseBody,
    ): Any? {
        // An empty body also stops the search, so an empty body with no converter result returns
        // null rather than reaching the fallback.
        val preferredContentType =
            FlowUtils.firstOrNull(
                DeserializeFlow(ListFlow(converters, 2.toByte()), charset, type, body, 1.toByte()),
            ) { it != null || body.isEmpty() }
        if (converters.isEmpty() || preferredContentType == null && !body.isEmpty()) {
            val kSerializer = SupportUtils.serializerFor(json.module, type)
            val packet = ChannelUtils.readRemaining(body)
            try {
                // Errors in the fallback are rethrown as ConversionException, keeping the cause.
                return json.decode(PacketUtils.readText(packet, charset, 2), kSerializer)
            } catch (e: Throwable) {
                throw ConversionException("Illegal input: " + e.message, e)
            }
        }
        return preferredContentType
    }

    suspend fun encode(
        converter: ResultCallback,
        charset: Charset,
        type: BodyType,
        resolvedResult: Any?,
    ): Any? {
        val preferredContentType =
            FlowUtils.firstOrNull(
                SerializeFlow(ListFlow(converters, 2.toByte()), converter, charset, type, resolvedResult),
            ) { it != null }
        if (preferredContentType != null) {
            return preferredContentType
        } else {
            // When no serializer is registered for the declared type, one is looked up from the
            // runtime value instead.
            val serializer =
                try {
                    SupportUtils.serializerFor(json.module, type)
                } catch (e: SerializerLookupException) {
                    SupportUtils.serializerForValue(resolvedResult, json.module)
                }
            val body = json.encode(serializer, resolvedResult)
            return TextBody(body, ContentTypeUtils.withCharset(converter, charset))
        }
    }
}
