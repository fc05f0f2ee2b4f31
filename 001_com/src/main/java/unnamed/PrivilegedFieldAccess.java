/*
 * Wraps a reflective field so that making it accessible can run as a privileged action. run always
 * returns null.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;

public final class PrivilegedFieldAccess implements PrivilegedAction {
  public final Field field;

  public PrivilegedFieldAccess(Field field) {
    this.field = field;
  }

  @Override
  public final Object run() {
    field.setAccessible(true);
    return null;
  }
}
