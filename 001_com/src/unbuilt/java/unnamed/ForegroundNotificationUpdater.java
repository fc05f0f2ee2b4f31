/*
 * Keeps a DownloadService's foreground notification current. Each updateNotification call builds a
 * notification from the download manager's current downloads and unmet requirements and shows it
 * under notificationId. The first call moves the service into the foreground; later calls replace
 * the notification through NotificationManager. When periodicUpdatesStarted is set, each call also
 * schedules a follow-up runnable on the main-thread handler.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Assertions;

public final class ForegroundNotificationUpdater {
    public boolean periodicUpdatesStarted;
    public boolean startedInForeground;
    public final DownloadService service;
    public final int notificationId;
    public final long updateIntervalMs;
    public final Handler handler;

    public ForegroundNotificationUpdater(
            DownloadService service, int notificationId, long updateIntervalMs) {
        this.service = service;
        this.notificationId = notificationId;
        this.updateIntervalMs = updateIntervalMs;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void updateNotification() {
        DownloadService downloadService = this.service;
        DownloadManager downloadManager =
                ((com.google.android.exoplayer2.offline.d)Assertions.checkNotNull(downloadService.downloadManagerHelper)).b;
        Notification notification =
                downloadService.getForegroundNotification(
                        downloadManager.getCurrentDownloads(), downloadManager.getNotMetRequirements());
        // startForeground is needed only once; after that, notify with the same id replaces the
        // notification already shown.
        if (!this.startedInForeground) {
            downloadService.startForeground(this.notificationId, notification);
            this.startedInForeground = true;
        } else {
            NotificationManager notificationManager =
                    (NotificationManager)downloadService.getSystemService("notification");
            notificationManager.notify(this.notificationId, notification);
        }

        if (this.periodicUpdatesStarted) {
            Handler handler = this.handler;
            // Clearing every pending callback first leaves at most one scheduled update, even when
            // updateNotification is also called directly.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new IndexedRunnable(this, (byte)8), this.updateIntervalMs);
        }

    }
}
