package unnamed;

import android.content.Context;

import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory;

/** The same preference file as CmpPreferenceFactory opens, under the name the single-letter code uses. */
public class PreferenceStore extends CmpPreferenceFactory {
    public PreferenceStore(Context context, String name, int mode) {
        super(context, name, mode);
    }
}
