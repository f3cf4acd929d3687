/*
 * Small wrappers around Android SQLite calls: the close helpers check state and swallow errors,
 * the transaction helpers skip a null database and pass failures to ErrorHandler.logAndThrow with
 * a distinct code, and the open helpers turn on foreign key enforcement for the connection.
 */
package app.util2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.ErrorHandler;
import app.database.DatabaseManager;

public class DbUtils {

    /**
     * Closes only an open cursor and ignores any exception, so it fits a finally block after a
     * failed query.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {

            }
        }

    }

    public static void closeDatabase(SQLiteDatabase sqliteDatabase) {
        if (sqliteDatabase != null) {
            try {
                if (sqliteDatabase.isOpen()) {
                    sqliteDatabase.close();
                }
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Android commits here only if setTransactionSuccessful was called after beginTransaction,
     * otherwise it rolls back, so callers go begin, mark, end.
     */
    public static void endTransaction(SQLiteDatabase writableDatabase) {
        if (writableDatabase != null) {
            try {
                writableDatabase.endTransaction();
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1098", "end transaction is not done", e);
            }
        }
    }

    public static void setTransactionSuccessful(SQLiteDatabase writableDatabase) {
        if (writableDatabase != null) {
            try {
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1099", "set transaction is not set", e);
            }
        }
    }

    public static void beginTransaction(SQLiteDatabase writableDatabase) {
        if (writableDatabase != null) {
            try {
                writableDatabase.beginTransaction();
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1097", "begin transaction is not done", e);
            }
        }
    }

    /**
     * A null cursor counts as having no rows.
     */
    public static boolean hasRows(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    public static SQLiteDatabase openWritableDatabase(DatabaseManager dbManager) {
        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();
        try {

            writableDatabase.execSQL("PRAGMA foreign_keys = ON");

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1100", "Database could not open in write mode", e);
        }
        return writableDatabase;
    }

    /**
     * Returns the handle from getWritableDatabase as well, with foreign keys switched on the same
     * way.
     */
    public static SQLiteDatabase openReadableDatabase(DatabaseManager dbManager) {
        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();
        try {
            writableDatabase.execSQL("PRAGMA foreign_keys = ON");
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1101", "Database could not open in read mode", e);
        }
        return writableDatabase;
    }
}
