/*
 * Abstract base that combines Releasable and ChildAttachable and declares nothing of its own.
 */
package unnamed;

public abstract class AbstractHandle implements Releasable, ChildAttachable {}
