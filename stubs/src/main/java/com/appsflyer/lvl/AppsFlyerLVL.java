// Stand-in for the optional AppsFlyer licence-check add-on (com.appsflyer:lvl), not served on Maven.
// The AppsFlyer SDK implements AppsFlyerLVL.resultListener, so the JVM's verifier needs the
// interface. checkLicense is left out on purpose: the SDK calls it inside a catch of Throwable and
// takes the failure as "add-on absent", exactly as without the add-on.
package com.appsflyer.lvl;

public final class AppsFlyerLVL {
    private AppsFlyerLVL() {
    }

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception exception);
    }
}
