/*
 * Sets a big-picture notification's large icon from an Icon through bigLargeIcon, which takes an
 * Icon from API 23.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureStyleHelper {
    public static void setLargeIcon(Notification.BigPictureStyle style, Icon icon) {
        style.bigLargeIcon(icon);
    }
}
