/*
 * Activity that passes every touch event to DetectTouchUtils.activityOnTouch, then hands it to the
 * inherited dispatch.
 */
package puzzle.merge.hotel.empire;

import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.cocos2dx.javascript.ApplicationActivity;

public class AppActivity extends ApplicationActivity {
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent motionEvent){
        // This runs before super, so each event is reported whether or not the parent consumes it.
        DetectTouchUtils.activityOnTouch("org.coco2dx",motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
