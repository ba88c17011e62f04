/*
 * SQLite helper for one track table whose columns are, by position, id, name, url and lyrics. Each
 * public method opens the database, runs its statement or query and closes the database before
 * returning, so callers need no cleanup. The read methods map rows to ItemListTrack by column
 * index, so the column order in create_gallery and the constructor's argument order must stay in
 * step.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler  extends SQLiteOpenHelper{
	private static final String TAG = "DatabaseHandler";
	private static final String DATABASE_NAME = "photos";
	private static final int DATABASE_VERSION = 28;
	
	private static DatabaseHandler instance = null;
	public static String Table_tracks = "tbl_gallery";
	
	/**
	 * IF NOT EXISTS lets onCreate, onUpgrade and createTables all run this statement against an
	 * existing table without error.
	 */
	public static String create_gallery = "CREATE TABLE IF NOT EXISTS " + Table_tracks + " ("
			+ "  id int(11) PRIMARY KEY,"
			+ "  name text NOT NULL,"
			+ "  url varchar(255),"
			+ "  lyrics text NOT NULL);";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
		db.execSQL(create_gallery);
	}
	
	/**
	 * Needed after dropData removes the table; callers run the two in that order before inserting.
	 */
	public void createTables(){
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL(create_gallery);
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The create statement skips an existing table, so raising DATABASE_VERSION keeps the old
		// table and its schema unchanged.
		onCreate(db);
	}
	
	public void dropData() {//drop the tracks table

		SQLiteDatabase db = this.getReadableDatabase();

		db.execSQL("DROP TABLE IF EXISTS " + Table_tracks);
		
		db.close();

	}

	/**
	 * Synchronized, so two threads making the first call still create only one shared handler.
	 */
	public static synchronized DatabaseHandler getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseHandler(c);
		}
		return instance;
	}
	
	public ArrayList<ItemListTrack> getAllTracks() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<ItemListTrack> recordsList = new ArrayList<ItemListTrack>();

		try {

			cursor = db.rawQuery("SELECT * FROM " + Table_tracks + " ORDER BY id DESC", null);

			if (cursor != null) {
				recordsList = new ArrayList<ItemListTrack>();
				while (cursor.moveToNext()) {
					ItemListTrack track = new ItemListTrack(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
					recordsList.add(track);
				}
			}

		} catch (Exception e) {
			// return what was read so far
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return recordsList;

	}
	
	/**
	 * Parameters arrive as (id, name, lyrics, url) but are bound to columns (id, name, url,
	 * lyrics); the column list in the statement does the reordering.
	 */
	public void insertTrack(int id, String name, String lyrics, String url) {

		SQLiteDatabase db = this.getReadableDatabase();

		try {

			String ROW1 = "INSERT INTO " + Table_tracks + " (id, name, url, lyrics) "
					+ "Values (?, ?, ?, ?)";
			// A repeated id breaks the primary key and the exception is swallowed, so the first
			// row with that id stays and the new one is dropped.
			db.execSQL(ROW1, new Object[] { id, name, url, lyrics });

		} catch (Exception e) {
		} finally {
			db.close();
		}

	}
	
	public int getAllTracksCount() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		int count = 0;

		try {

			cursor = db.rawQuery("SELECT * FROM " + Table_tracks, null);

			// moveToFirst is false on an empty table, which leaves count at 0; otherwise getCount
			// gives the full row total.
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
		} finally {
			db.close();
		}
		return count;

	}
	
	public ArrayList<ItemListTrack> searchAllTracks(String search) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<ItemListTrack> recordsList = new ArrayList<ItemListTrack>();

		// The term is wrapped as "%term%", so "love" matches any name containing it and an empty
		// term matches every row. This query runs outside the try, so a failure here goes to the
		// caller.
		cursor = db.rawQuery("SELECT * FROM " + Table_tracks + " WHERE name LIKE ?", new String[] { "%" + search + "%" });

		try {

			if (cursor != null) {
				recordsList = new ArrayList<ItemListTrack>();
				while (cursor.moveToNext()) {
					ItemListTrack track = new ItemListTrack(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
					recordsList.add(track);
				}
			}

		} catch (Exception e) {
			// return what was read so far
		} finally {
			cursor.close();
			db.close();
		}
		return recordsList;

	}
	
}
