/*
 * Serializer that also exposes its child and type-parameter serializers as arrays.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public interface GeneratedKSerializer extends KSerializer
{
	KSerializer[] childSerializers();
	
	KSerializer[] typeParametersSerializers();
}
