package app.eval;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface through which events are delivered.
 */
public interface EventCallback extends IInterface {

    /**
     * Delivers one event: its parameter map, timestamp, name and any attached records.
     */
    public void onEvent(Map params, long timestamp, String name, List<EventRecord> records)
            throws RemoteException;
}
