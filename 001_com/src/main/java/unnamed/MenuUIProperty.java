package unnamed;

/** Colours of the preference center's menu items: normal, focused and active. */
public class MenuUIProperty {
    public String color;
    public String textColor;
    public String focusColor;
    public String focusTextColor;
    public String activeColor;
    public String activeTextColor;

    public MenuUIProperty(byte variant) {
    }
}
