/*
 * Turns a list of stored log records into one JSON upload body tagged with the computer name, the
 * fixed subsystem "android" and the app's package name. Each record string is parsed on its own
 * and collected into a "logEntries" array. The constructor hands the store name, endpoint and
 * default upload policy to LoggerState, which owns the storage and sending.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PendingLogUploader extends LoggerState {
    public final String appPackageName;
    public volatile int flushCount;
    public final String computerName;
    public final String sessionTag;
    public final String buildVersion;
    public final PackageInfo packageInfo;
    public volatile int pendingState;

    /**
     * The reportId argument is kept as buildVersion, and pendingState always starts at -1.
     */
    public PendingLogUploader(Activity userContext, CoroutineScope scope, ApiSource keyManager, String computerName, String sessionTag, String reportId, int flushCount, PackageInfo packageInfo) {
        super("pending_logs", userContext, "https://metrics.example/api/v1/logger", scope, keyManager, UploadPolicy.DEFAULT);
        this.computerName = computerName;
        this.sessionTag = sessionTag;
        this.buildVersion = reportId;
        this.flushCount = flushCount;
        this.packageInfo = packageInfo;
        this.pendingState = -1;
        // The package name is read once here, so every payload built later carries the same
        // applicationName.
        this.appPackageName = userContext.getPackageName();
    }

    @Override
    public final String buildPayload(List records) {
        try {
            JSONObject entry;
            JSONObject json = new JSONObject();
            json.put("computerName", this.computerName);
            json.put("subsystemName", "android");
            json.put("applicationName", this.appPackageName);
            JSONArray entries = new JSONArray();
            Iterator it = records.iterator();
            while (it.hasNext()) {
                // Each element must be a String, or the cast throws ClassCastException.
                String record = (String) it.next();
                // Records that are not valid JSON are skipped
                try {
                    entry = new JSONObject(record);
                } catch (Throwable th) {
                    entry = null;
                }
                // An empty or wholly unparsable list still yields a body with an empty logEntries
                // array.
                if (entry != null) {
                    entries.put(entry);
                }
            }
            Unit unit = Unit.INSTANCE;
            json.put("logEntries", entries);
            String json2 = json.toString();
            return json2;
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchanged without declaring it. Writing throw
            // around the call lets the compiler accept the method as ending here.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
