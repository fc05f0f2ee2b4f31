package unnamed;

import java.util.ArrayList;

/**
 * The universal consent preference data as CmpUiDataBuilder.loadUcpData reads it: enabled ("true"
 * when the data has UCP purposes), page header, options title, summary title and description
 * (TextProperties) and the purposes (UI.DataModels.d).
 */
public class UcpData {
    public String enabled;
    public String pageHeader;
    public String cpOptionsTitle;
    public Object summaryTitle = new TextProperties();
    public Object summaryDescription = new TextProperties();
    public ArrayList purposes = new ArrayList();

    public UcpData(byte variant) {
    }

    @Override
    public String toString() {
        return "UcpData(enabled=" + enabled + ", pageHeader=" + pageHeader + ", purposes=" + purposes.size() + ")";
    }
}
