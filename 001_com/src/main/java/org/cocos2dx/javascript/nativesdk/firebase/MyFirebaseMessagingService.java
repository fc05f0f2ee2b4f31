/*
 * Receives Firebase Cloud Messaging token refreshes and hands each new token to the base service
 * unchanged.
 */
package org.cocos2dx.javascript.nativesdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
