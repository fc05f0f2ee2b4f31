package com.lansano.otpublishers.headless.Internal;

/**
 * Abstract, so it cannot be instantiated directly.
 */
public abstract class InternalUtils {
}
