package unnamed;

/** How a consent screen shows a link (CmpUtils.applyTextWithLink, applyUnderline): its colour and whether it is underlined. */
public class ConsentStatus {
    public String linkColor;
    public boolean underline = true;
}
