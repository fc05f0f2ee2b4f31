/*
 * Carries one upload timestamp for two uses. As a position supplier it returns the timestamp
 * unchanged; as a database function it pairs it with the stored metrics upload time.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.SimpleBasePlayer;

public final class LastUploadTimeSupplier implements DatabaseFunction, SimpleBasePlayer.PositionSupplier {
    public final long lastUploadMs;

    public LastUploadTimeSupplier(long lastUploadMs) {
        this.lastUploadMs = lastUploadMs;
    }

    @Override
    public Object apply(Object db) {
        long lastUploadMs = this.lastUploadMs;
        // Only the first row is read. Its value becomes the first TimeWindow argument and the held
        // timestamp the second.
        Cursor cursor = ((SQLiteDatabase)db).rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);

        TimeWindow result;
        try {
            Cursor row = cursor;
            row.moveToNext();
            long metricsMs = row.getLong(0);
            result = new TimeWindow(metricsMs, lastUploadMs);
        } finally {
            // Closed in finally so the cursor is released even when reading the row throws.
            cursor.close();
        }

        return result;
    }

    @Override
    public long get() {
        return this.lastUploadMs;
    }
}
