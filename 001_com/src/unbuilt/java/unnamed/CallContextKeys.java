package unnamed;

import kotlin.reflect.KTypeProjection;

/**
 * Holds two shared attribute keys: a plain named key for the call context and a typed key for the
 * client configuration. The typed key is built once, in the static initializer.
 */
public abstract class CallContextKeys {
	public static final ContextKey callContextKey = new ContextKey("call-context");
	public static final TypedKey clientConfigKey;

	private static final TypedKey prepareAttributes() {
		ClassToken clazz = TypeReflection.classOf(ClientConfiguration.class);
		ReflectedType kt = null;
		try {
			kt = TypeReflection.typeOf(ClientConfiguration.class, KTypeProjection.Companion.getSTAR());
		} catch (Throwable ignored) {
			// the full type is optional; the class alone is kept
		}

		return new TypedKey("client-config", new TypeDescriptor(clazz, kt));
	}

	static {
		clientConfigKey = prepareAttributes();
	}
}
