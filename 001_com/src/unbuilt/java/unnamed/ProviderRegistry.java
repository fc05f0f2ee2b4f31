/*
 * Builds, once at class load, a fixed list holding one DefaultServiceProvider. Any Throwable
 * raised while creating it is rethrown as ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ProviderRegistry {
	public static final List providers;

	static {
		Iterator iterator;
		try {
			iterator = Arrays.asList(new ServiceProvider[]{new DefaultServiceProvider()}).iterator();
		} catch (Throwable e) {
			throw new ServiceConfigurationError(e.getMessage(), e);
		}
		providers = SequenceUtils.toList(IteratorUtils.asSequence(iterator));
	}
}
