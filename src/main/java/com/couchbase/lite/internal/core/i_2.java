/*
 * Carries a kind and two captured objects so that one instance can act as a function or as a
 * guarded section. execute asks an Uploader's event store to load the pending events for a
 * TransportTarget. For kind 0, apply runs C4Query.v with the captured options, the slice and the
 * handle. For other kinds it loads a batch of events for a target from SQLite, fills any room left
 * from other priorities, and then attaches each event's metadata rows.
 */
package com.couchbase.lite.internal.core;

import android.database.sqlite.SQLiteDatabase;

import com.couchbase.lite.internal.fleece.FLSliceResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import cursors.GreaterOrEqualPredicate;
import eventmodel.EventRecord;
import eventmodel.SimpleTransportTarget;
import eventmodel.TransportTarget;
import store.EventDatabase;
import store.SimpleStoredEvent;
import store.StoreConfig;
import store.StoredEvent;
import sync.Guard;
import transport.EventPriority;
import transport.PayloadEncoding;
import upload.Uploader;

public final class i_2 implements fn.Function, Guard.Section, EventDatabase.Function {
    public final int e;
    public final Object f;
    public final Object g;

    public i_2(int kind, Object first, Object second) {
        // f and g mean different types in each method: execute casts them to Uploader and
        // TransportTarget, apply kind 0 casts them to C4QueryOptions and FLSliceResult, and the
        // other kinds cast them to EventDatabase and TransportTarget.
        this.e = kind;
        this.f = first;
        this.g = second;
    }

    @Override
    public final Object execute() {
        final Uploader uploader = (Uploader) f;
        final TransportTarget target = (TransportTarget) g;
        return uploader.eventStore.loadPending(target);
    }

    @Override
    public final Object apply(Object o) {
        switch (e) {
            case 0:
                return C4Query.v((C4QueryOptions) f, (FLSliceResult) g, (Long) o);

            default:
                final EventDatabase eventDatabase = (EventDatabase) f;
                final TransportTarget target = (TransportTarget) g;
                final SQLiteDatabase db = (SQLiteDatabase) o;
                final PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;
                final StoreConfig config = eventDatabase.config;
                // Retrieve events matching the search criteria
                final ArrayList<StoredEvent> events = eventDatabase.loadEvents(db, target, config.getLoadBatchSize());

                // Look for events with the other priorities until the limit is reached
                for (EventPriority priority: EventPriority.values()) {
                    // Skip the priority which was already searched for
                    if (priority != target.getPriority()) {
                        // Gives the room left in the batch, with priorities tried in EventPriority
                        // declaration order. For example, a batch size of 100 with 70 events found
                        // leaves a limit of 30 for the next priority, and the loop stops once no
                        // room is left.
                        int restLimit = config.getLoadBatchSize() - events.size();
                        if (restLimit <= 0) { break; }

                        // The criteria copy the target's backend name and extras and change only
                        // the priority.
                        SimpleTransportTarget.Builder eventCriteria = TransportTarget.builder();
                        eventCriteria.setBackendName(target.getBackendName());
                        eventCriteria.setPriority(priority);
                        eventCriteria.extras = target.getExtras();

                        ArrayList<StoredEvent> restEvents = eventDatabase.loadEvents(db, eventCriteria.build(), restLimit);
                        events.addAll(restEvents);
                    }
                }

                // Collect metadata
                final Map<Long, Set<EventDatabase.Metadata>> eventMetadata = new HashMap<>();

                // Builds a clause such as event_id IN (4,7,9) from the loaded ids; with no events
                // the list is empty: event_id IN ().
                StringBuilder eventIds = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++) {
                    eventIds.append(events.get(i).getId());
                    if (i < (events.size() - 1)) { eventIds.append(','); }
                }
                eventIds.append(')');

                // Passes eventMetadata to the row handler; only the events whose ids end up as
                // keys there get metadata below.
                EventDatabase.withCursor(db.query(
                    "event_metadata",
                    new String[]{"event_id", "name", "value"},
                    eventIds.toString(),
                    null,
                    null,
                    null,
                    null),
                    new GreaterOrEqualPredicate(eventMetadata, 2));

                // Add metadata to events
                final ListIterator<StoredEvent> iterator = events.listIterator();
                // Replaces events in place through the list iterator, so their order is kept;
                // events without metadata stay as they were loaded.
                while (iterator.hasNext()) {
                    final StoredEvent event = iterator.next();
                    if (eventMetadata.containsKey(event.getId())) {
                        final EventRecord.Builder newAttributes = event.getEvent().toBuilder();
                        for (EventDatabase.Metadata metadataEntry : eventMetadata.get(event.getId())) {
                            newAttributes.addMetadata(metadataEntry.key, metadataEntry.value);
                        }
                        // The event record is rebuilt through toBuilder with the added metadata
                        // entries, while the id and the context are carried over unchanged.
                        iterator.set(new SimpleStoredEvent(event.getId(), event.getContext(), newAttributes.build()));
                    }
                }
                return events;
        }
    }
}
