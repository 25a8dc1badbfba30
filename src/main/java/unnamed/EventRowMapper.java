/*
 * Turns each row of an event query into an EventRecord and appends it to the caller's list,
 * returning null because the list is the result. Rows whose column 7 is zero keep their payload in
 * a separate table, which is read with a second query on the store's database keyed by the row id.
 * The loop starts with moveToNext, so any row at or before the cursor's current position is
 * skipped.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads event rows from a cursor into {@link EventRecord}s and adds them to the given list.
 * Payloads not stored inline are loaded from the event_payloads table.
 */
public final class EventRowMapper implements EventStore.Function {

    public final EventStore store;
    public final List events;
    public final TransportInfo clock;

    public EventRowMapper(EventStore store, List events, TransportInfo clock) {
        this.store = store;
        this.events = events;
        this.clock = clock;
    }

    public static EventStore.Function lambdaFactory$(EventStore store, List events, TransportInfo clock) {
        return new EventRowMapper(store, events, clock);
    }

    @Override
    public Object apply(Object obj) {
        byte[] encodedPayload;
        String encoding;
        boolean inlinePayload;
        List<EventRecord> list = events;
        Cursor cursor = (Cursor) obj;
        // Both branches overwrite this before it is used, so it only matters as the fallback that
        // a null column 4 also selects.
        PayloadEncoding payloadEncoding = EventStore.DEFAULT_ENCODING;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // column 7 flags a payload stored inline in column 5
            inlinePayload = cursor.getInt(7) != 0;
            StoredEvent.Builder builder = StoredEvent.builder().setTransportName(cursor.getString(1)).setEventMillis(cursor.getLong(2)).setUptimeMillis(cursor.getLong(3));
            if (inlinePayload) {
                encoding = cursor.getString(4);
                if (encoding == null) {
                    payloadEncoding = EventStore.DEFAULT_ENCODING;
                } else {
                    payloadEncoding = PayloadEncoding.of(encoding);
                }
                builder.setEncodedPayload(new PayloadData(payloadEncoding, cursor.getBlob(5)));
            } else {
                encoding = cursor.getString(4);
                if (encoding == null) {
                    payloadEncoding = EventStore.DEFAULT_ENCODING;
                } else {
                    payloadEncoding = PayloadEncoding.of(encoding);
                }
                SQLiteDatabase db = store.getDatabase();
                // Payload rows for this id are requested in sequence_num order, and the resulting
                // cursor is handed to PayloadBytesReader, whose result becomes the payload bytes.
                encodedPayload = (byte[]) EventStore.tryWithCursor(db.query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)}, (String) null, (String) null, "sequence_num"), PayloadBytesReader.lambdaFactory$());
                builder.setEncodedPayload(new PayloadData(payloadEncoding, encodedPayload));
            }
            // Column 6 is optional, and a SQL NULL leaves the code unset on the builder.
            if (!cursor.isNull(6)) {
                builder.setCode(cursor.getInt(6));
            }
            StoredEvent event = builder.build();
            EventRecord create = EventRecord.create(id, clock, event);
            list.add(create);
        }
        return null;
    }
}
