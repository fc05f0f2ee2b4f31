/*
 * Registers a measurement event listener built around this registrar, so events can reach
 * eventSink.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class MeasurementListenerRegistrar {

    public final EventPair eventSink;

    public MeasurementListenerRegistrar(AppMeasurementSdk analytics, EventPair buffer) {
        // Assigned before registering, so the listener never sees a null eventSink.
        this.eventSink = buffer;
        analytics.registerOnMeasurementEventListener(new MeasurementListener(this));
    }
}
