package jp.norvemex.mb.bhssimple.Memo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the memo database. Its one table, memos, holds each memo's text (memo_content) and its
 * place in the list (memo_position, 0 at the top).
 */
public class MemoOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "memo.db";
    public static final int DATABASE_VERSION = 1;

    public MemoOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE memos (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " memo_position INTEGER NOT NULL, memo_content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far.
    }
}
