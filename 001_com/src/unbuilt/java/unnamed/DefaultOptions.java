/*
 * Options type whose two constructors both pass 0 to OptionsBase. The int argument of the second
 * constructor is ignored.
 */
package unnamed;

public class DefaultOptions extends OptionsBase {
    public DefaultOptions() {
        super(0);
    }

    public DefaultOptions(int i) {
        super(0);
    }
}
