/*
 * Abstract subtype of ByteSequenceBase that adds no members of its own.
 */
package unnamed;

public abstract class AbstractByteSequence extends ByteSequenceBase {}
