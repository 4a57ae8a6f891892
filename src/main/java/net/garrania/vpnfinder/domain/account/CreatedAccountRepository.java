/*
 * Stores created accounts in a createdAccount table of the private SQLite database MINE, which the
 * constructor opens and creates if it is absent. add writes one row per account, findAll reads
 * every row back newest first, and delete removes one row by its generated id.
 */
package net.garrania.vpnfinder.domain.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CreatedAccountRepository {
    private SQLiteDatabase database;

    public CreatedAccountRepository(Context context) {
        database = context.openOrCreateDatabase("MINE", Context.MODE_PRIVATE, null);
        // Every column except id is VARCHAR, so port and the dates are kept as text; IF NOT EXISTS
        // leaves an existing table and its rows untouched.
        database.execSQL("CREATE TABLE IF NOT EXISTS createdAccount ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "username VARCHAR,"
                + "password VARCHAR,"
                + "host VARCHAR,"
                + "created VARCHAR,"
                + "expired VARCHAR,"
                + "port VARCHAR,"
                + "hub VARCHAR,"
                + "provider VARCHAR,"
                + "raw VARCHAR)");
    }

    public long add(CreatedAccount account) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("username", account.getUsername());
        initialValues.put("password", account.getPassword());
        initialValues.put("host", account.getHost());
        initialValues.put("created", account.getCreated());
        initialValues.put("expired", account.getExpired());
        initialValues.put("port", account.getPort());
        initialValues.put("hub", account.getHub());
        initialValues.put("provider", account.getProvider());
        initialValues.put("raw", account.getRaw());

        // Returns the generated row id, or -1 when SQLite reports an insert error.
        return database.insert("createdAccount", "", initialValues);
    }

    public boolean delete(long id) {
        // Returns true only when a row with that id existed and was deleted. Because id is a long,
        // the where clause can only hold digits and an optional minus sign.
        return database.delete("createdAccount", "id = " + id, null) > 0;
    }

    public List<CreatedAccount> findAll() {
        List<CreatedAccount> list = new ArrayList<>();
        // ORDER BY id DESC puts the most recently inserted account first, since AUTOINCREMENT ids
        // only grow.
        Cursor cursor = database.rawQuery("SELECT * FROM createdAccount ORDER BY id DESC", null);

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String host = cursor.getString(cursor.getColumnIndex("host"));
            String expired = cursor.getString(cursor.getColumnIndex("expired"));
            String created = cursor.getString(cursor.getColumnIndex("created"));
            String port = cursor.getString(cursor.getColumnIndex("port"));
            String hub = cursor.getString(cursor.getColumnIndex("hub"));
            String provider = cursor.getString(cursor.getColumnIndex("provider"));
            String raw = cursor.getString(cursor.getColumnIndex("raw"));

            CreatedAccount createdAccount = new CreatedAccount(id, username, password, host, created, expired, provider, raw);
            // Port and hub are not constructor parameters, so they are set after construction.
            createdAccount.setPort(port);
            createdAccount.setHub(hub);

            list.add(createdAccount);
        }

        cursor.close();
        return list;
    }
}
