package com.talrivex.dongben.activity.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's address book for the tests: a contacts provider on SQLite with raw contacts, their data rows and
 * groups, and the views the app reads (contacts, data, phones: each row with its contact's lookup key and name).
 */
public class PhoneBook extends ContentProvider {

	/**
	 * Subquery template: %s is the outer query's raw contact id column, and the subquery gives
	 * that contact's structured name from data1.
	 */
	private static final String NAME = "(select n.data1 from data n where n.raw_contact_id = %s and n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "')";

	private SQLiteDatabase db;

	/** Registers an empty address book. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// create(null) opens a memory-only database, so each provider instance starts empty and
		// its ids count from 1.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement, deleted integer default 0)");
		StringBuilder columns = new StringBuilder();
		// Columns data1 to data15, matching the names of ContactsContract.Data's columns.
		for (int i = 1; i <= 15; i++) {
			columns.append(", data").append(i);
		}
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text" + columns + ")");
		db.execSQL("create table groups (_id integer primary key autoincrement, title text, deleted integer default 0)");
		// Each raw contact is its own contact: its _id is the contact id, and its lookup key is lk
		// plus that id, so raw contact 2 gets lk2.
		db.execSQL("create view contacts as select r._id, 'lk' || r._id as lookup, " + String.format(NAME, "r._id")
				+ " as display_name, exists (select 1 from data p where p.raw_contact_id = r._id and p.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') as has_phone_number from raw_contacts r");
		db.execSQL("create view data_view as select d.*, d.raw_contact_id as contact_id, 'lk' || d.raw_contact_id as lookup, 0 as photo_id, "
				+ String.format(NAME, "d.raw_contact_id") + " as display_name from data d");
		return true;
	}

	private static String table(Uri uri) {
		String first = uri.getPathSegments().get(0);
		// Data URIs, including their phones sub-path, are answered from data_view so the rows
		// carry the contact columns; any other first segment names a table directly.
		return first.equals("data") ? "data_view" : first;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String where = selection;
		// For data/phones with selection "x", the filter becomes the phone mimetype and (x). Any
		// other second segment must be numeric, or parseLong throws.
		if (path.size() > 1 && path.get(1).equals("phones")) {
			where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " and (" + selection + ")");
		} else if (path.size() > 1) {
			where = "_id = " + Long.parseLong(path.get(1));
		}
		return db.query(table(uri), projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		ContentValues row = new ContentValues();
		for (String key : values.keySet()) {
			// A raw contact is inserted with no columns at all; the "_id" null-column hack lets
			// SQLite store the empty row.
			if (!table.equals("raw_contacts")) {
				row.put(key, values.getAsString(key));
			}
		}
		// DATA15 is put again as bytes, replacing the string form put in the loop.
		if (values.containsKey(ContactsContract.Data.DATA15)) {
			row.put(ContactsContract.Data.DATA15, values.getAsByteArray(ContactsContract.Data.DATA15));
		}
		return ContentUris.withAppendedId(uri, db.insert(table, "_id", row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = uri.getPathSegments().get(0);
		// Deleting raw contacts drops every data row whatever the selection, and deleting groups
		// drops every group membership row.
		if (table.equals("raw_contacts")) {
			db.delete("data", null, null);
		} else if (table.equals("groups")) {
			db.delete("data", "mimetype = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE });
		}
		return db.delete(table, selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates change nothing and report 0 rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// ---- filling and reading it

	static Uri insert(Uri uri, Object... keysAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Arguments alternate key and value, and each value is stored as its string form; an
			// odd count throws ArrayIndexOutOfBoundsException.
			values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/** A group of the address book; answers its id. */
	public static long addGroup(String title) {
		return ContentUris.parseId(insert(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups.TITLE, title));
	}

	/** A contact with a mobile number, in the given groups. */
	public static void add(String name, String mobile, long... groups) {
		// An insert with no values returns raw_contacts/<new id>, which is parsed back to the id.
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI));
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.DISPLAY_NAME, name);
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE,
				Phone.NUMBER, mobile, Phone.TYPE, Phone.TYPE_MOBILE);
		for (long group : groups) {
			insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", GroupMembership.CONTENT_ITEM_TYPE,
					GroupMembership.GROUP_ROW_ID, group);
		}
	}

	/** "name mobile" of each contact, by name. */
	public static List<String> contacts() {
		List<String> list = new ArrayList<String>();
		// Phone.CONTENT_URI reaches the phones branch of query, so there is one line per phone
		// row, ordered by display name.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		return list;
	}
}
