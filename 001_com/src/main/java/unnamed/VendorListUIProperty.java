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
    public e backButton = new e();

    public VendorListUIProperty(byte variant) {
    }
}
