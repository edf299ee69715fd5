// Stand-in for LitePal (not served by any registry): a small replacement on Android's SQLiteDatabase, written for this project.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Locale;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;

    private LitePal() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        LitePal.context = app != null ? app : context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            // Opens a fixed file and creates no tables, unlike LitePal, which takes the name from
            // litepal.xml and builds tables for the mapped classes.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        SQLiteDatabase db = getDatabase();
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND lower(name) = ?",
                new String[] {table})) {
            if (!c.moveToFirst()) {
                return 0;
            }
        }
        String where = "1";
        String[] args = null;
        if (conditions != null && conditions.length > 0 && conditions[0] != null && !conditions[0].isEmpty()) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return db.delete("\"" + table + "\"", where, args);
    }
}
