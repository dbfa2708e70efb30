/*
 * Gives the app a read-only SQLiteDatabase built from a bundled raw resource. openDatabase copies
 * that resource to the app's database path only when no file exists there, then opens the file
 * read-only. getDatabase and closeDatabase both work on the handle it stores.
 */
package com.telriro.ladyhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the database shipped as res/raw/ladyhelper, copied to the app's database folder on the
 * first open.
 */
public class DBManager {
	private static final String DB_NAME = "ladyhelper.db";
	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		// An existing file is reused as is, so a newer bundled resource is never copied over it.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream is = context.getResources().openRawResource(R.raw.ladyhelper);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Returns null until openDatabase has run, and closeDatabase needs the same order.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
