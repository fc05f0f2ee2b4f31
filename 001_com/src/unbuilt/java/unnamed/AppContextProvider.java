/*
 * Abstract supplier whose single get method returns an AppContext.
 */
package unnamed;

public abstract class AppContextProvider {
    public abstract AppContext get();
}
