/*
 * Stores ExtraPackage records in SQLite across two tables: one row per package, plus asset URL
 * rows tied to it by id. The constructor opens a writable database at once, and every public
 * method is synchronized so that calls on one instance run one at a time. Foreign keys are turned
 * on in onOpen, so deleting a package row also deletes its asset rows; putPackage and clear rely
 * on this. Any schema version change drops all stored data.
 */
package com.galtalix.libserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class PackagesDb {
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "pkg_db";
	private static final String TABLE_PKG = "packages";
	private static final String TABLE_ASSETS = "assets";

	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order must match the indices getPackages reads (0 = id through 12 =
			// position), because that query selects all columns in table order.
			db.execSQL("CREATE TABLE "+TABLE_PKG+
					" ("+Type.ID+" INTEGER PRIMARY KEY, "+
					Type.TITLE+" TEXT, "+
					Type.DESCRIPTION+" TEXT, "+
					Type.PRICE+" REAL, "+
					Type.THUMBNAIL+" TEXT, "+
					Type.MIN_APP_VERSION+" INTEGER, "+
					Type.VERSION+" INTEGER, "+
					Type.PAY_TYPE+" TEXT, "+
					Type.EAN+" TEXT, "+
					Type.PKG+" TEXT, "+
					Type.PURCHASED+" INTEGER, "+
					Type.DOWNLOADED+" INTEGER, "+
					Type.POSITION+" INTEGER"+
					")");
			// Has no primary key, so the same URL can be stored more than once for a package.
			db.execSQL("CREATE TABLE "+TABLE_ASSETS+
					" ("+Type.ID+" INTEGER, "+
					Type.URL+" TEXT, "+
					"FOREIGN KEY("+Type.ID+") REFERENCES "+TABLE_PKG+"("+Type.ID+") ON DELETE CASCADE)");
		}
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change wipes the data. Assets is dropped first because it references
			// packages.
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_ASSETS);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_PKG);
			onCreate(db);
		}
	}
	private static class Type {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String PRICE = "price";
		public static final String THUMBNAIL = "thumb";
		public static final String MIN_APP_VERSION = "minAppVer";
		public static final String VERSION = "version";
		public static final String URL = "url";
		public static final String PAY_TYPE = "payType";
		public static final String EAN = "ean";
		public static final String PKG = "packageName";
		public static final String PURCHASED = "purchased";
		public static final String DOWNLOADED = "downloaded";
		public static final String POSITION = "position";
	}

	private SQLiteDatabase mDb;

	public PackagesDb(Context context) {
		DBOpenHelper helper = new DBOpenHelper(context);
		mDb = helper.getWritableDatabase();
	}

	public synchronized void close() {
		mDb.close();
	}

	public synchronized void clear() {
		try {
			// The cascade removes the asset rows too; VACUUM then shrinks the database file. SQL
			// errors are only printed.
			mDb.execSQL("DELETE FROM " + TABLE_PKG);
			mDb.execSQL("VACUUM");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public synchronized void markDownloaded(long id) {
		ContentValues cv = new ContentValues();
		cv.put(Type.DOWNLOADED, 1);
		// A return of 0 means no row has this id; that case is only logged.
		if(mDb.update(TABLE_PKG, cv, Type.ID+"=?", new String[] {String.valueOf(id)}) == 0) {
			Log.e("PackagesDb", "Could not mark pkg " +id+" as downloaded");
		}
	}
	public synchronized void markPurchased(long id) {
		ContentValues cv = new ContentValues();
		cv.put(Type.PURCHASED, 1);
		if(mDb.update(TABLE_PKG, cv, Type.ID+"=?", new String[] {String.valueOf(id)}) == 0) {
			Log.e("PackagesDb", "Could not mark pkg " +id+" as purchased");
		}
	}
	public synchronized void updateDownloadedState(ExtraPackage pkg) {
		Cursor c = mDb.query(TABLE_PKG,
				new String[]{Type.DOWNLOADED, Type.VERSION},
				Type.ID+"=?",
				new String[]{String.valueOf(pkg.id)}, null, null, null);
		// The stored flag is copied only when the stored version matches. For example, stored
		// version 3 with downloaded=1 and pkg.version 4 leaves pkg.downloaded false. It can only
		// set the flag to true, never clear it.
		if(c.moveToFirst() && c.getInt(1)==pkg.version) {
			if(!pkg.downloaded) {
				pkg.downloaded = c.getInt(0)==1;
			}
		}
		c.close();
	}
	public synchronized void putPackage(ExtraPackage pkg) {
		if(pkg == null) {
			new NullPointerException().printStackTrace();
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(Type.ID, pkg.id);
		cv.put(Type.TITLE, pkg.title);
		cv.put(Type.DESCRIPTION, pkg.description);
		cv.put(Type.PRICE, pkg.price);
		cv.put(Type.THUMBNAIL, pkg.thumbnail);
		cv.put(Type.MIN_APP_VERSION, pkg.minAppVer);
		cv.put(Type.VERSION, pkg.version);
		cv.put(Type.PAY_TYPE, pkg.payType.name());
		cv.put(Type.EAN, pkg.ean);
		cv.put(Type.PKG, pkg.packageName);
		// getPackages reads these boolean columns back as ints compared with 1.
		cv.put(Type.PURCHASED, pkg.purchased);
		cv.put(Type.DOWNLOADED, pkg.downloaded);
		cv.put(Type.POSITION, pkg.position);
		// The delete and the inserts run in one transaction. The delete cascades to the old
		// assets, so the asset list is replaced rather than merged. If any insert throws,
		// endTransaction rolls everything back and the previous row stays.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_PKG, Type.ID+"=?", new String[]{String.valueOf(pkg.id)});
			mDb.insertOrThrow(TABLE_PKG, null, cv);
			cv.clear();
			cv.put(Type.ID, pkg.id);
			for(String url : pkg.assetsList) {
				cv.put(Type.URL, url);
				mDb.insertOrThrow(TABLE_ASSETS, null, cv);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	public synchronized ArrayList<ExtraPackage> getPackages() {
		ArrayList<ExtraPackage> result = new ArrayList<ExtraPackage>();
		// Sorting on position brings the packages back in their original source order.
		Cursor c = mDb.query(TABLE_PKG, null, null, null, null, null, Type.POSITION);
		while(c.moveToNext()) {
			long id = c.getLong(0);
			String title = c.getString(1);
			String description = c.getString(2);
			double price = c.getDouble(3);
			String thumbnail = c.getString(4);
			int minAppVer = c.getInt(5);
			int version = c.getInt(6);
			ExtraPackage.PayType payType = ExtraPackage.PayType.valueOf(c.getString(7));
			String ean = c.getString(8);
			String packageName = c.getString(9);
			boolean purchased = c.getInt(10) == 1;
			boolean downloaded = c.getInt(11) == 1;
			int position = c.getInt(12);
			ExtraPackage pkg = new ExtraPackage(id, title, description, price, thumbnail, minAppVer, version, payType, packageName, ean, purchased, downloaded, position);
			// Runs one extra query per package to load its asset URLs.
			Cursor c1 = mDb.query(TABLE_ASSETS, new String[]{Type.URL}, Type.ID+"=?", new String[] {String.valueOf(pkg.id)}, null, null, null);
			while(c1.moveToNext()) {
				pkg.assetsList.add(c1.getString(0));
			}
			c1.close();
			result.add(pkg);
		}
		c.close();
		return result;
	}
}
