package unnamed;

/** A list's search bar: colours, placeholder and the text shown when nothing matches. */
public class SearchBarUIProperty {
    public String textColor;
    public String hintTextColor;
    public String searchIconColor;
    public String clearIconColor;
    public String backgroundColor;
    public String placeholderText;
    public String noResultsText;

    public SearchBarUIProperty(byte variant) {
    }
}
