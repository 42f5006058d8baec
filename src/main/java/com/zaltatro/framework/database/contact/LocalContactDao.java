/*
 * Fills, clears and reads the local contact table through the ContentResolver at
 * LocalContactContract.contentUri. insertAll writes the whole list in one bulk insert, deleteAll
 * empties the table, and queryAll returns every row as rebuilt by toEntities. deleteAll and
 * queryAll log and swallow their exceptions, while isEmpty and insertAll let them through.
 */
package com.zaltatro.framework.database.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LocalContactDao {

	/**
	 * Returns true when the query yields no cursor or an empty one. moveToFirst succeeds as soon
	 * as one row exists, which makes the result false.
	 */
	public static boolean isEmpty() {
		boolean empty = true;
		Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(LocalContactContract.contentUri,
				null, null, null, null);
		if (cursor != null) {
			empty = !cursor.moveToFirst();
			cursor.close();
		}
		return empty;
	}

	/**
	 * Returns -1 for a null or empty list. Otherwise it returns the result of
	 * BatchDbUtils.bulkInsert for all entities in a single call.
	 */
	public static int insertAll(List<LocalContactEntity> contactsEntities) {
		if (contactsEntities == null || contactsEntities.size() == 0)
			return -1;

		int result = -1;
		int size = contactsEntities.size() ;

		ContentValues[] contentValues = new ContentValues[size];
		for (int i = 0; i < size; i++) {
			LocalContactEntity contactsEntity = contactsEntities.get(i);
			contentValues[i] = new ContentValues();
			contentValues[i].put(LocalContactContract.COL_CONTACT_ID, contactsEntity.getContactId());
			contentValues[i].put(LocalContactContract.COL_CONTACT_MOBILE, contactsEntity.getContactMobile());
			contentValues[i].put(LocalContactContract.COL_CONTACT_NAME, contactsEntity.getContactName());
		}
		result = BatchDbUtils.bulkInsert(
				KGCommonApplication.getContext(),
				LocalContactContract.contentUri,
				contentValues);

		return result;
	}

	/**
	 * A null selection makes the delete apply to every row of the table.
	 */
	public static void deleteAll() {
		try {
			KGCommonApplication.getContext().getContentResolver().delete(
					LocalContactContract.contentUri,
					null,
					null);
		} catch (Exception e) {
			DebugLog.printException(e);
		}
	}

	public static List<LocalContactEntity> queryAll() {
		List<LocalContactEntity> contactsEntities = new ArrayList<>();
		try {
			Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(
					LocalContactContract.contentUri,
					null,
					null,
					null,
					null);
			contactsEntities = toEntities(cursor);
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		return contactsEntities;
	}


	/**
	 * A null or closed cursor yields an empty list. If a row fails to read, the entities built so
	 * far are kept, and the cursor is closed in finally either way.
	 */
	private static List<LocalContactEntity> toEntities(Cursor cursor) {
		List<LocalContactEntity> contactsEntities = new ArrayList<>();
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LocalContactEntity contactsEntity = new LocalContactEntity();
					contactsEntity.setContactId(cursor.getString(cursor.getColumnIndex(LocalContactContract.COL_CONTACT_ID)));
					contactsEntity.setContactMobile(cursor.getString(cursor.getColumnIndex(LocalContactContract.COL_CONTACT_MOBILE)));
					contactsEntity.setContactName(cursor.getString(cursor.getColumnIndex(LocalContactContract.COL_CONTACT_NAME)));
					contactsEntities.add(contactsEntity);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				DebugLog.printException(e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					DebugLog.printException(e);
				}
			}
		}
		return contactsEntities;
	}
}
