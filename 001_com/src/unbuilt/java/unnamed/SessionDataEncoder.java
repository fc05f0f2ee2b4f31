/*
 * Writes session settings into an encoder context as three fields. Performance and crashlytics go
 * through the general add, and the sampling rate goes through addDouble, so it is written as a
 * double.
 */
package unnamed;

import java.io.IOException;

public final class SessionDataEncoder implements Encoder2 {

    /**
     * One shared instance serves every call, since encode keeps no state between calls.
     */
    public static final SessionDataEncoder instance = new SessionDataEncoder();
    public static final FieldDescriptor performanceDescriptor = FieldDescriptor.of("performance");
    public static final FieldDescriptor crashlyticsDescriptor = FieldDescriptor.of("crashlytics");
    public static final FieldDescriptor sessionSamplingRateDescriptor = FieldDescriptor.of("sessionSamplingRate");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        SessionData sessionData = (SessionData) obj;
        ObjectEncoderContext ObjectEncoder = (ObjectEncoderContext) obj2;
        ObjectEncoder.add(performanceDescriptor, sessionData.performance);
        ObjectEncoder.add(crashlyticsDescriptor, sessionData.crashlytics);
        ObjectEncoder.addDouble(sessionSamplingRateDescriptor, sessionData.sessionSamplingRate);
    }
}
