package unnamed;

import java.util.ArrayList;

/**
 * The universal consent preference data as CmpUiDataBuilder.loadUcpData reads it: enabled ("true"
 * when the data has UCP purposes), page header, options title, summary title and description
 * (TextProperties), the purposes (UI.DataModels.d) and the age gate.
 */
public class UcpData {
    public String enabled;
    public String pageHeader;
    public String cpOptionsTitle;
    public Object summaryTitle = new TextProperties();
    public Object summaryDescription = new TextProperties();
    public ArrayList purposes = new ArrayList();
    /** The age gate: shown when "true"; its title, question and the two answers' texts. */
    public String ageGateEnabled;
    public String ageGateTitle;
    public String ageGateDescription;
    public String ageGateConfirm;
    public String ageGateDecline;

    public UcpData(byte variant) {
    }

    @Override
    public String toString() {
        return "UcpData(enabled=" + enabled + ", pageHeader=" + pageHeader + ", purposes=" + purposes.size() + ")";
    }
}
