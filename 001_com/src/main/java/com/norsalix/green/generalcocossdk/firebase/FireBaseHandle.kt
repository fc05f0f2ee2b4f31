package com.norsalix.green.generalcocossdk.firebase

/**
 * What the FireBase native-call object asks of the Firebase module.
 */
interface FireBaseHandle {
    fun logFirCrash(message: String, stack: String)
    fun logFirEvent(name: String, extra: String?)
    fun setFirUserId(userId: String)
}
