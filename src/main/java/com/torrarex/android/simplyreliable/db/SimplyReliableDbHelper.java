/*
 * Stores outgoing messages as serialized blobs in one SQLite table, where an autoincrement
 * transaction id orders rows by insertion. One process-wide instance, built on the application
 * context, opens the writable database once in its constructor and reuses it for every call. Each
 * data method is synchronized on that instance, so reads, inserts, updates and deletes from
 * different threads run one at a time. Rows move in and out as PersistableMessage objects carrying
 * the byte array and key.
 */
package com.torrarex.android.simplyreliable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SimplyReliableDbHelper extends SQLiteOpenHelper {

	private static final String TABLE_PERSISTABLE_MESSAGE = "sr_messages" ;

	private static final String COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM = "object_stream";

	private static final String COLUMN_PERSISTABLE_MESSAGE_TRANS_ID = "transaction_id";

	private static final String CLEAR_ALL_DATA = "DELETE FROM "+TABLE_PERSISTABLE_MESSAGE+" ; ";

	public static final String DB_NAME = "SimplyReliableDB.sqlite";

	/**
	 * Created lazily and guarded by the synchronized getInstance.
	 */
	private static  SimplyReliableDbHelper dbHelper;

	private SQLiteDatabase db;

	private static final String ASC = "ASC";
	private static final String DESC = "DESC";

	private static final int DB_VERSION = 1;

	private static final String CREATE_PERSISTABLE_MESSAGE = "create table "+TABLE_PERSISTABLE_MESSAGE+"("+
	COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM+" blob,"+
	COLUMN_PERSISTABLE_MESSAGE_TRANS_ID+" integer primary key autoincrement"+");";


	private SimplyReliableDbHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate on first use, so the table exists before any query method
		// touches db.
		db = this.getWritableDatabase();
	}


	public static synchronized SimplyReliableDbHelper getInstance(Context context) {

		if (context==null){
			throw new NullPointerException("The context object is required and cannot be null");
		}
		
		// The application context is kept, so the singleton does not hold on to a short-lived
		// caller context such as an activity.
		if (dbHelper == null)
			dbHelper = new SimplyReliableDbHelper(context
					.getApplicationContext());
		return dbHelper;
	}



	@Override
	public void onCreate(SQLiteDatabase arg0) {
		arg0.execSQL(CREATE_PERSISTABLE_MESSAGE);
	}

	/**
	 * Empty: DB_VERSION is 1, and raising it would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized List<PersistableMessage> findAllOrderedByCreation(boolean ascending){
		List<PersistableMessage>list= new ArrayList<PersistableMessage>();
		
		// Gives for example "transaction_id ASC"; because the key autoincrements, ascending
		// returns the oldest rows first.
		String orderBy= new StringBuilder().append(COLUMN_PERSISTABLE_MESSAGE_TRANS_ID).append(" ").append(ascending ?ASC:DESC).toString();
		
		// Null columns selects every column, so both the blob and the key can be read below.
		Cursor cur=db.query(TABLE_PERSISTABLE_MESSAGE, null, null, null, null, null, orderBy);
		
		PersistableMessage message;
		
		while (cur.moveToNext()){
			message=new PersistableMessage();
			
			message.setOutMessage(cur.getBlob(cur.getColumnIndex(COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM)));
			message.setTransactionId(cur.getLong(cur.getColumnIndex(COLUMN_PERSISTABLE_MESSAGE_TRANS_ID)));
			
			list.add(message);
		}
		
		cur.close();
		
		return list;
	}

	public synchronized  boolean delete(long transactionId){
		String whereClause=COLUMN_PERSISTABLE_MESSAGE_TRANS_ID+"= ?";
		String whereArgs[]={String.valueOf(transactionId)};

		// True only if a row with that id was removed; an unknown id gives false.
		return db.delete(TABLE_PERSISTABLE_MESSAGE, whereClause, whereArgs)>0;
	}
	
	public synchronized long persist(PersistableMessage message){
		ContentValues cv= new ContentValues();
		// Only the blob is set; SQLite assigns the transaction id, and insert returns that new row
		// id or -1 on failure.
		cv.put(COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM, message.getOutMessage());
		
		return db.insert(TABLE_PERSISTABLE_MESSAGE, null, cv);
	}

	public synchronized PersistableMessage findByTransactionId(long transactionId, boolean transactionOnly){
		String whereClause=COLUMN_PERSISTABLE_MESSAGE_TRANS_ID+"= ?";
		String args[]= {String.valueOf(transactionId)};

		// Loading just the key column lets a caller test whether a row exists without reading the
		// blob.
		String columns[]=transactionOnly?new String[]{COLUMN_PERSISTABLE_MESSAGE_TRANS_ID}:null;

		Cursor cursor=db.query(TABLE_PERSISTABLE_MESSAGE, columns, whereClause, args, null, null, null);

		PersistableMessage message=null;

		// Ids are unique, so at most one row matches; null is returned when none does.
		if (cursor.moveToNext()){
			message=new PersistableMessage();

			message.setTransactionId(transactionId);

			if (!transactionOnly)	{
				message.setOutMessage(cursor.getBlob(cursor.getColumnIndex(COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM)));
			}

		}

		cursor.close();

		return message;
	}

	public synchronized boolean update(PersistableMessage message){
		String whereClause=COLUMN_PERSISTABLE_MESSAGE_TRANS_ID+"= ?";
		String whereArgs[]={String.valueOf(message.getTransactionId())};

		ContentValues cv= new ContentValues();
		cv.put(COLUMN_PERSISTABLE_MESSAGE_OBJ_STREAM, message.getOutMessage());

		// False when no row has the message's id; no row is inserted in that case.
		return db.update(TABLE_PERSISTABLE_MESSAGE, cv, whereClause, whereArgs)>0;
	}

	public synchronized void clearDatabase() {

		// Empties the table but keeps it, and with AUTOINCREMENT new ids continue past the old
		// maximum.
		db.execSQL(CLEAR_ALL_DATA);

	}

}
