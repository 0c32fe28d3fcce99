package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvelix.model.CachedTicket;

/**
 * The device's record of this user's tickets (table tickets: id, updated_at, updated), kept in the
 * database kf5_tickets.db.
 */
public class TicketCache extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public TicketCache(Context context) {
        super(context, "kf5_tickets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, updated_at TEXT, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Adds the ticket, or replaces what was kept of it.
     */
    public void saveTicket(CachedTicket ticket) {
        ContentValues values = new ContentValues();
        values.put("id", ticket.getId());
        values.put("updated_at", ticket.getUpdatedAt());
        values.put("updated", ticket.isUpdated() ? 1 : 0);
        database.insertWithOnConflict("tickets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
