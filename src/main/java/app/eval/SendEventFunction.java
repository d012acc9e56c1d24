/*
 * Script function that logs a named event, with optional parameters, through the measurement
 * proxy. It checks the arguments and converts an object argument's properties into a Bundle. It
 * then passes the Bundle along with the pending event's id and name, taken from the event sink's
 * container. A remote failure is logged and swallowed, so the script receives undefined whether or
 * not the call succeeds.
 */
package app.eval;

import android.os.Bundle;
import android.os.RemoteException;

import interpreter.EvaluationContext;
import measurement.MeasurementProxy;
import common.Preconditions;

import java.util.Map;

public final class SendEventFunction extends ValueFunction {

    public final EventSink eventSink;
    public final MeasurementProxy service;

    public SendEventFunction(MeasurementProxy measurementProxy, EventSinkImpl eventSinkImpl) {
        this.service = measurementProxy;
        this.eventSink = eventSinkImpl;
    }

    @Override
    public final Value<?> invoke(EvaluationContext evaluationContext, Value<?>... args) {
        Bundle bundle;
        boolean valid = true;
        Preconditions.checkArgument(args.length == 1 || args.length == 2);
        Preconditions.checkArgument(args[0] instanceof StringValue);
        Value value = args.length > 1 ? args[1] : ValueConstants.UNDEFINED;
        ValueConstants undefined = ValueConstants.UNDEFINED;
        // the optional second argument has to be an object
        if (value != undefined && !(value instanceof ListValue)) {
            valid = false;
        }
        Preconditions.checkArgument(valid);
        // The cast requires the sink to be an EventSinkImpl, which the constructor guarantees. The
        // pending event is read on each call, so it reflects whatever the container holds at that
        // moment.
        PendingEvent pending = ((EventSinkImpl) eventSink).container.pendingEvent;
        String eventName = ((StringValue) args[0]).value;
        if (value != undefined) {
            bundle = ValueUtils.toBundle((Map) ((ListValue) value).properties);
        } else {
            bundle = null;
        }
        try {
            MeasurementProxy measurementProxy = service;
            String name = pending.name;
            measurementProxy.logEvent(pending.getId(), bundle, name, eventName);
        }
        catch (RemoteException e) {
            String prefix = "Error calling measurement proxy:";
            String valueOf = String.valueOf(e.getMessage());
            // The exception message is appended to the prefix only when non-empty; a null message
            // becomes the text "null" through String.valueOf and is appended.
            Logger.error(valueOf.length() != 0 ? prefix.concat(valueOf) : new String(prefix));
        }
        return ValueConstants.UNDEFINED;
    }
}
