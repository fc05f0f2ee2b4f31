/*
 * Declares a job type that adds nothing to JobBase.
 */
package unnamed;

public final class EmptyCoroutineJob extends JobBase {
}
