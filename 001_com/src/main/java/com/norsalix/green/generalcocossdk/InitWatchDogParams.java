/*
 * Immutable pair of ints, an ANR timeout and a timeout interval, with value semantics: equals and
 * hashCode both use exactly the two fields, so equal params hash alike and work as map keys.
 */
package com.norsalix.green.generalcocossdk;

public final class InitWatchDogParams {
    private final int anrTimeOut;
    private final int timeOutInterval;

    public InitWatchDogParams(int anrTimeOut, int timeOutInterval) {
        this.anrTimeOut = anrTimeOut;
        this.timeOutInterval = timeOutInterval;
    }

    public final int getAnrTimeOut() {
        return this.anrTimeOut;
    }

    public final int getTimeOutInterval() {
        return this.timeOutInterval;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InitWatchDogParams)) {
            return false;
        }
        InitWatchDogParams initWatchDogParams = (InitWatchDogParams) obj;
        return this.anrTimeOut == initWatchDogParams.anrTimeOut && this.timeOutInterval == initWatchDogParams.timeOutInterval;
    }

    public int hashCode() {
        // Folds the fields as 31 * anrTimeOut + timeOutInterval, so (2, 3) hashes to 65; overflow
        // wraps silently and only affects the hash.
        return (this.anrTimeOut * 31) + this.timeOutInterval;
    }

    public String toString() {
        return "InitWatchDogParams(anrTimeOut=" + this.anrTimeOut + ", timeOutInterval=" + this.timeOutInterval + ")";
    }
}
