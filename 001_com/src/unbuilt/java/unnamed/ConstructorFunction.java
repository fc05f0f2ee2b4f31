/*
 * A zero-argument function reference whose invoke builds a new ConstructedValue on every call.
 * INSTANCE describes it as arity 0 with the "<init>" name.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConstructorFunction extends CallableReferenceBase implements Function0 {
  public static final ConstructorFunction INSTANCE = new ConstructorFunction(0, ConstructedValue.class, "<init>", "<init>()V", 0);

  public ConstructorFunction(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }

  @Override
  public final Object invoke() {
    return new ConstructedValue();
  }
}
