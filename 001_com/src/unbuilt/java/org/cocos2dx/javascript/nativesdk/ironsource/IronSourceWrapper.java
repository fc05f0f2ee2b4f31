/*
 * Holds the single ironSource integration for the activity. It starts the SDK with the ad units
 * named in a JSON list, registers the listener delegates, shows and checks full-screen ads, and
 * builds the banner view. init(AppActivity) has to run first, because banner creation, SDK start
 * and the pause/resume hooks all use the stored activity. The banner layout and its loading flag
 * are shared between the calling thread and the UI thread, and every access to them holds this
 * object's monitor.
 */
package org.cocos2dx.javascript.nativesdk.ironsource;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;

import puzzle.merge.hotel.empire.R;

public class IronSourceWrapper {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static IronSourceWrapper instance;
    /**
     * Null until init(AppActivity) is called.
     */
    private AppActivity activity;
    /**
     * The current banner. It is created on the UI thread, so it stays null from a loadBanner call
     * until the posted task runs.
     */
    private IronSourceBannerLayout banner;
    /**
     * True from the moment a load task is posted until that task has run, so further loadBanner
     * calls in between post nothing.
     */
    private boolean bannerIsLoading = false;

    public static IronSourceWrapper getInstance() {
        if (instance == null) {
            instance = new IronSourceWrapper();
        }
        return instance;
    }

    public synchronized void destroyBanner() {
        IronSource.destroyBanner(banner);
    }

    public void init(AppActivity activity) {
        this.activity = activity;
    }

    public void initBannerDelegate() {

    }

    public void initInterstitialDelegate() {
        InterstitialDelegate delegate = new InterstitialDelegate();
        IronSource.setInterstitialListener(delegate);
    }

    public void initOfferWallDelegate() {
        OfferWallDelegate delegate = new OfferWallDelegate();
        IronSource.setOfferwallListener(delegate);
    }

    public void initRewardedVideoDelegate() {
        RewardedVideoDelegate delegate = new RewardedVideoDelegate();
        IronSource.setRewardedVideoListener(delegate);
    }

    /**
     * Destroys any existing banner before checking the flag, then posts one task that builds and
     * loads a fresh banner.
     */
    public synchronized void loadBanner(final String placementName) {
        if (banner != null) {
            destroyBanner();
            banner = null;
        }

        if (bannerIsLoading) {
            return;
        }

        bannerIsLoading = true;

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Locks the same monitor as the synchronized methods, so destroyBanner or another
                // loadBanner cannot see the banner half-built.
                synchronized (IronSourceWrapper.this) {
                FrameLayout layout = (FrameLayout) activity
                        .findViewById(R.id.bannerContainer);
                // The container is inflated into the content root from R.layout.banner only the
                // first time; later loads reuse it and clear its children.
                if (layout == null) {
                    ViewGroup main =  (ViewGroup) activity.findViewById(android.R.id.content);
                    View.inflate(activity, R.layout.banner, main);
                    layout = (FrameLayout) activity
                            .findViewById(R.id.bannerContainer);
                }
                layout.removeAllViews();
                banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(banner, layoutParams);
                // The listener is set before IronSource.loadBanner so that load results are routed
                // through BannerDelegate.
                banner.setBannerListener(new BannerDelegate());
                banner.setVisibility(View.VISIBLE);
                IronSource.loadBanner(banner, placementName);
                bannerIsLoading = false;
                }
            }
        });
    }

    public void init(String param1, String param2) {
        try {
            // param2 must be a JSON array of unit names, matched case-sensitively; for example
            // ["rewardedvideo","banner"] gives {REWARDED_VIDEO, BANNER}. param1 is handed to
            // IronSource.init unchanged.
            JSONArray units = new JSONArray(param2);
            IronSource.AD_UNIT[] adUnits = new IronSource.AD_UNIT[units.length()];
            for(int i = 0; i < units.length(); i++) {
                int unit = -1;
                String ironsourceAdUnit = units.getString(i);
                switch (ironsourceAdUnit) {
                    case "rewardedvideo":
                        unit = 0;
                        break;
                    case "interstitial":
                        unit = 1;
                        break;
                    case "offerwall":
                        unit = 2;
                        break;
                    case "banner":
                        unit = 3;
                        break;
                    // An unrecognised name keeps -1, so the second switch leaves that array slot
                    // null; for example ["offerwall","video"] gives {OFFERWALL, null}.
                    default:
                        unit = -1;
                }

                switch(unit) {
                    case 0:
                        adUnits[i] = IronSource.AD_UNIT.REWARDED_VIDEO;
                        break;
                    case 1:
                        adUnits[i] = IronSource.AD_UNIT.INTERSTITIAL;
                        break;
                    case 2:
                        adUnits[i] = IronSource.AD_UNIT.OFFERWALL;
                        break;
                    case 3:
                        adUnits[i] = IronSource.AD_UNIT.BANNER;
                        break;
                }

            }

            // Any exception, including malformed JSON in param2, is logged, and init is then
            // skipped.
            IronSource.init(activity, param1, adUnits);
        }
        catch (Exception ex)
        {
            Log.e("IronSourceWrapper", "IronSource init failed", ex);
        }
    }

    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public boolean offerWallAvailability() {
        return IronSource.isOfferwallAvailable();
    }

    public void onPause() {
        IronSource.onPause(activity);
    }

    public void onResume() {
        IronSource.onResume(activity);
    }

    public boolean rewardedVideoAvailability() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void setUserId(String userId) {
        IronSource.setDynamicUserId(userId);
    }

    /**
     * A null placement falls back to the SDK's default placement. showOfferWall does the same,
     * while showRewardedVideo passes its argument straight through.
     */
    public void showInterstitial(String placement) {
        if (placement != null) {
            IronSource.showInterstitial(placement);
        } else {
            IronSource.showInterstitial();
        }
    }

    public void showOfferWall(String placement) {
        if (placement != null) {
            IronSource.showOfferwall(placement);
        } else {
            IronSource.showOfferwall();
        }
    }

    public void showRewardedVideo(String placement) {
        IronSource.showRewardedVideo(placement);
    }
}
