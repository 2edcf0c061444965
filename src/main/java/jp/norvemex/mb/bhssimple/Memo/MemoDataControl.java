/*
 * Keeps one shared list of MemoItem objects in step with the memos table of an SQLite database
 * opened through MemoOpenHelper, and tells registered MemoFragment observers when that data
 * changes. Static helpers build queries on memos by id, by memo_position or for all rows, and
 * others read one column out of a cursor and then close it. Instance methods go through
 * getDatabase, which reopens the connection from the stored context after a close, and update the
 * table and memoList together. initDatabase must run before any instance method that touches the
 * database, since context and database both start out null.
 */
package jp.norvemex.mb.bhssimple.Memo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable's own observer list is bypassed: addObserver and deleteObserver keep the observers
 * field instead, so only the boolean notifyObservers overload reaches them.
 */
public class MemoDataControl extends Observable {
    
    /* メモリ上のメモ一覧 */
    public ArrayList<MemoItem> memoList = new ArrayList<>();
    
    /* オブザーバ */
    public ArrayList observers = new ArrayList();
    
    /*
     * 変数宣言
     */
    public Context context;
    public SQLiteDatabase database;
    /**
     * Created eagerly when the class loads and returned by getInstance, so callers of getInstance
     * share memoList and the database connection.
     */
    public static MemoDataControl instance = new MemoDataControl();

    /*
     * Activity or Fragment から呼び出す場合
     */
    public static MemoDataControl getInstance() {
        return instance;
    }
    
    /**
     * めも一覧に存在する項目数を返す
     */
    public int getListSize() {
        return memoList.size();
    }

    
    /**
     * メモリストからarrayPositionに存在するメモのIDを返す
     * @param arrayPosition ポジション
     * @return id
     */
    public int getIdByMemoListPosition(int arrayPosition) {
        // arrayPosition must lie between 0 and getListSize() - 1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return memoList.get(arrayPosition).getMemoId();
    }

    /**
     * メモリ上のメモ一覧を返す
     * @return メモ一覧
     */
    public ArrayList<MemoItem> getMemoList() {
        // Returns the live list, not a copy, so holders of it see later clear and add calls made
        // by loadAll, loadAllASC, insert and deleteAll.
        return memoList;
    }

    /* メインデータベースのカーソルから IDだけを呼び出すメソッド */
	public static int[] idByCursor(Cursor cursor){
		int i = 0;
		// The result has one slot: a cursor with no rows yields {-1}, and only a cursor of at most
		// one row, such as onlyById or onlyByPosition return, fits it.
		int[] ans = {-1};
		while(cursor.moveToNext()){
			ans[i] = cursor.getInt(cursor.getColumnIndex("_id"));
			i++;
		}
        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
		return ans;
	}
    
    /* メインデータベースのカーソルから 記憶位置だけを呼び出すメソッド */
	public static int[] positionByCursor (Cursor cursor){
		int i = 0;
		int[] ans = {-1};
		while (cursor.moveToNext()){
			ans[i] = cursor.getInt(cursor.getColumnIndex("memo_position"));
			i++;
		}
        cursor.close();
		return ans;
	}

	public static String[] textByCursor(Cursor cursor){
		int i = 0;
		// With no matching row the result is {""}, which is how getMemoTextStringById gives back
		// an empty string for an unknown id.
		String[] ans = {""};
		while (cursor.moveToNext()){
			ans[i] = cursor.getString(cursor.getColumnIndex("memo_content"));
			i++;
		}
        cursor.close();
		return ans;
	}
    
    /*************************************************************************
     *
     * targetPositionに指定した値より、記憶位置が大きい項目を
     * DBから取得して返すメソッド
     *
     * @param db SQliteDatabase
     * @param targetPosition 対象位置
     *
     * @return ターゲットより大きい項目を返す
    *************************************************************************/
    public static Cursor moveItemByDeleteItemPosition(SQLiteDatabase db, int targetPosition){
        /* ターゲットポジションより大きい項目を取り出す */
        String selection = "memo_position > ?";
        String[] selectionArgs = {String.valueOf(targetPosition)};
        // Passing null as the column list selects every column; with no orderBy the row order is
        // up to SQLite.
        return db.query("memos", null, selection, selectionArgs,
                null, null, null);
    }

	public static Cursor onlyById(SQLiteDatabase db, int id){
        String selection = "_id = ?";
        String [] selectionArg = {String.valueOf(id)};
        return db.query("memos", null, selection,
                selectionArg, null, null, "1");
    }
	
	public static Cursor onlyByPosition(SQLiteDatabase db, int position){
        String selection = "memo_position = ?";
        String [] selectionArg = {String.valueOf(position)};
        return db.query("memos", null, selection,
                selectionArg, null, null, "1");
    }
	
	public static Cursor queryAllAscending(SQLiteDatabase db){
		// Sorts on memo_position ascending, the order in which loadAllASC fills memoList.
		return db.query("memos",
			null, null, null, null, null, "memo_position");
	}
	
    public static Cursor queryAll(SQLiteDatabase db){
        return db.query("memos",
                null, null, null, null, null, null);
    }

    public SQLiteDatabase getDatabase(){
        // Requires initDatabase to have run once: database is null before that, and the reopen
        // uses the context stored there.
        if(!database.isOpen()){
            initDatabase(context);
        }
        return database;
    }

    /*************************************************************************
     *
     * 引数 Contextからデータベースを開く
     * @param context コンテキスト
     *
    *************************************************************************/
    public void initDatabase(Context context){
        this.context = context;
        // getWritableDatabase lets MemoOpenHelper create or upgrade the schema when needed; the
        // connection stays open until close is called.
        database = new MemoOpenHelper(this.context).getWritableDatabase();
    }

    /*************************************************************************
     *
     * データベース接続を中断するメソッド
     *
    *************************************************************************/
    public void close(){
        // After this, the next getDatabase call opens a fresh connection.
        database.close();
    }


    /*************************************************************************
     *
     * メインDBに新しく挿入項目を加えるメソッド
     *
     * 引数 ContentValues 挿入に使うコンテントバリュー
     * @return データーベースに追加されたキー
     *
    *************************************************************************/
    public long insert(ContentValues v){
        SQLiteDatabase db = getDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, in which case
        // memoList is left unchanged.
        long key =  db.insert("memos",null, v);
        
        if(key != -1){
            MemoItem item;
            item = new MemoItem();
            item.setMemoText("");
            // The new row is looked up by memo_position equal to the current list size, so v must
            // carry memo_position set to that size: with three memos listed, the new memo is
            // expected at position 3. The item's text is set to the empty string rather than taken
            // from v.
            item.setMemoId(idByCursor(onlyByPosition(db, memoList.size()))[0]);
            memoList.add(item);
        }
        return key;
    }

    /*************************************************************************
     *
     * メインDBからIDに該当するメインテキストを取り出すメソッド
     * データがない場合は 空文字列が返される
     *
     * @param targetId 対象ID
     *
     * @return 取り出されたテキスト
     *
    *************************************************************************/
    public String getMemoTextStringById(int targetId){
        SQLiteDatabase db = getDatabase();
        Cursor mainMemoCursor = onlyById(db, targetId);
        // Reads only the first matching row; an unknown id returns the empty string from
        // textByCursor.
        return textByCursor(mainMemoCursor)[0];
    }
    
    
    /*************************************************************************
     *
     * メインDBデータをすべて読み込む
     *
    *************************************************************************/
    public List<MemoItem> loadAll(){

        // The list is cleared and refilled in place rather than replaced. This opens its own
        // helper connection instead of the shared database field, and closes it after reading.
        // queryAll has no ORDER BY, so row order is up to SQLite.
        memoList.clear();
        // Uses the stored context, so initDatabase must have run first even though the shared
        // database field is not used here.
        MemoOpenHelper helper = new MemoOpenHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        /* 全データを検索します */
        Cursor cursor = queryAll(database);

        /* 取り出した 項目の数分、繰り返す */
        while(cursor.moveToNext()){
            /* 新しく作成するアイテム */
            MemoItem item = new MemoItem();
                    
            /* item のメモId(その情報に基づいて テキストをデータベースから取り出す) を セットする */
            item.setMemoId(cursor.getInt(cursor.getColumnIndex("_id")));

            /* カーソルから現在の記憶位置を取り出す */
            cursor.getInt(cursor.getColumnIndex("memo_position"));

            // Each item holds only the id and the text; its place in memoList follows the cursor
            // order.
            item.setMemoText(cursor.getString(cursor.getColumnIndex("memo_content")));
                    
            /* アイテムをリストに加える */
            memoList.add(item);
        }

        /* カーソルを閉じる */
        cursor.close();
        // Closing the helper closes only this local connection; the shared database field stays
        // open.
        helper.close();
        
        return memoList;
    }
	
    /**
     * Works like loadAll except rows come from queryAllAscending, so memoList ends up sorted by
     * memo_position from lowest to highest.
     */
    public List<MemoItem> loadAllASC(){

        memoList.clear();
        MemoOpenHelper helper = new MemoOpenHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        /* 全データを検索します */
        Cursor cursor = queryAllAscending(database);

        /* 取り出した 項目の数分、繰り返す */
        while(cursor.moveToNext()){
            /* 新しく作成するアイテム */
            MemoItem item = new MemoItem();
                    
            /* item のメモId(その情報に基づいて テキストをデータベースから取り出す) を セットする */
            item.setMemoId(cursor.getInt(cursor.getColumnIndex("_id")));

            /* カーソルから現在の記憶位置を取り出す */
            cursor.getInt(cursor.getColumnIndex("memo_position"));

            item.setMemoText( cursor.getString( cursor.getColumnIndex("memo_content")));
                    
            /* アイテムをリストに加える */
            memoList.add(item);
        }

        /* カーソルを閉じる */
        cursor.close();
        helper.close();
        
        return memoList;
    }

    /*************************************************************************
     *
     * メインDBを完全消去するメソッド
     *
    *************************************************************************/
    public void deleteAll(){
        /* dbの中身をすべて削除します */
        getDatabase().delete("memos", null, null);

        /* メモリ上のデータをすべて削除します */
        memoList.clear();
    }

    /* methods for Observable  */
    /* メモリ上のデータに変更があった際に、 MemoFragment クラスにある Observer に対して通知するために クラスをoverride */


    /* オブザーバなどの設定  */

    /*************************************************************************
     *<br>
     * 観察対象のオブザーバを登録するメソッド<br>
     * 登録後、<br>
     * notifyObservers(boolean)を呼び出した場合には、<br>
     * 登録したオブザーバーのupdateメソッドが呼び出される<br>
     *<br>
     *@param o オブザーバー
     *<br>
    *************************************************************************/
    @Override
    public void addObserver(Observer o){
        /* メモ一つ 一つの更新があったことを通知するオブザーバーを登録します */
        // As in Observable, an observer already registered is not added twice.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }


    /*************************************************************************
     *
     * このクラスのオブザーバ群から 引数 o の オブザーバを削除します
     *
     * @param o オブザーバー
     *
    *************************************************************************/
    @Override
    public void deleteObserver(Observer o) {
        /* オブザーバーを削除します */
        observers.remove(o);
    }


    /*************************************************************************
     *
	 * データに変更があったことを このクラスに登録されている
	 * オブザーバー全員に通知するメソッド
	 *
	 * @param updateContent 各オブザーバーの update に渡すフラグ
	 *
    *************************************************************************/
    public void notifyObservers(boolean updateContent){
		/* observerにデータベース内容が変更されたことを通知します。*/
        for(MemoFragment observer: (ArrayList<MemoFragment>)observers){

            // Every entry in observers is cast to MemoFragment, so a registered observer of any
            // other type throws ClassCastException here. setChanged is not needed, since this loop
            // calls update directly on each observer with the flag as its argument.
            if(updateContent){
                /* trueを設定して通知する */
                observer.update(this, true);
            } else {
                /* false を設定して通知する */
                observer.update(this, false);
            }
        }

    }


}
