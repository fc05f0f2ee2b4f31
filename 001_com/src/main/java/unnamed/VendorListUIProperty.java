/*
 * Holds the vendor details screens' texts, policy link, back button and switch colours as public
 * fields, and hands them out again under the getter names those screens call. Most fields are read
 * through two getters, so writing one field, such as vendorDetailsTitle, changes what both of its
 * getters return. The text, link and back-button fields start as new objects, so their getters
 * return null only if a caller sets the field to null. The colour strings start null until the
 * builder fills them.
 */
package unnamed;

import com.lansano.otpublishers.headless.UI.UIProperty.e;
import com.moloco.sdk.internal.publisher.nativead.o;

/** The vendor details screens' styling and texts from the vendor list's UI data. */
public class VendorListUIProperty {
    public TextProperties vendorDetailsTitle = new TextProperties();
    public TextProperties descriptionText = new TextProperties();
    public TextProperties legalDescription = new TextProperties();
    public TextProperties consentToggleText = new TextProperties();
    public TextProperties legIntToggleText = new TextProperties();
    public o policyLink = new o();
    public String backgroundColor;
    public String toggleActiveColor;
    public String toggleInactiveColor;
    public String toggleTrackColor;
    public e backButton = new e();

    /**
     * The variant byte is ignored: the field initializers are all the setup there is.
     */
    public VendorListUIProperty(byte variant) {
    }

    // The names the vendor details screens read.
    public TextProperties getVendorNameStyle() {
        return vendorDetailsTitle;
    }

    public TextProperties getVendorNameProperty() {
        return vendorDetailsTitle;
    }

    public TextProperties getConsentSwitchStyle() {
        return consentToggleText;
    }

    public TextProperties getConsentTitleProperty() {
        return consentToggleText;
    }

    public TextProperties getLegIntSwitchStyle() {
        return legIntToggleText;
    }

    public o getPolicyLinkStyle() {
        return policyLink;
    }

    public o getPrivacyNoticeProperty() {
        return policyLink;
    }

    /** Section titles take the description's style. */
    public TextProperties getPurposeTitleStyle() {
        return descriptionText;
    }

    public TextProperties getSdkListProperty() {
        return descriptionText;
    }

    /**
     * The cookie lifespan line is styled like the legal description and has no field of its own.
     */
    public TextProperties getCookieLifespanStyle() {
        return legalDescription;
    }

    public e getCloseButtonStyle() {
        return backButton;
    }

    public e getBackButtonProperty() {
        return backButton;
    }

    /**
     * toggleActiveColor serves both as the consent-on colour and as the thumb colour when a switch
     * is on.
     */
    public String getConsentOnColor() {
        return toggleActiveColor;
    }

    public String getThumbColorOn() {
        return toggleActiveColor;
    }

    /**
     * toggleInactiveColor likewise serves both the consent-off colour and the thumb colour when a
     * switch is off.
     */
    public String getConsentOffColor() {
        return toggleInactiveColor;
    }

    public String getThumbColorOff() {
        return toggleInactiveColor;
    }

    /** The switches' track, the same on and off. */
    public String getToggleColor() {
        return toggleTrackColor;
    }

    public String getTrackColor() {
        return toggleTrackColor;
    }
}
