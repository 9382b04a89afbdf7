/*
 * Exception type: a SQLiteException subclass, with or without a message.
 */
package se.dw.amning.db;

import android.database.sqlite.SQLiteException;

public class SQLiteAssetException extends SQLiteException {
    public SQLiteAssetException() {}
    public SQLiteAssetException(String error){
        super(error);
    }
}
