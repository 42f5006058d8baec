/*
 * Reads phone numbers from the system contacts provider and turns them into LocalContactEntity
 * objects. It keeps only numbers that are 11 characters long and start with 1 after spaces,
 * hyphens and a leading +86 are removed. When either read finds contacts, it records in
 * PreferenceManager2 that phone contacts exist, and neither read ever clears that flag.
 */
package com.zaltatro.framework.database.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class LocalContactLoader {

	/**
	 * Sets the preference to true only for a non-empty list; an empty list leaves any earlier
	 * value in place.
	 */
	public static <T> void markContactsLoaded(List<T> contacts) {
		if (!CollectionUtils.isEmpty(contacts)) {
			PreferenceManager2.getInstance().setHasPhoneContacts(true);
		}
	}

	/**
	 * 读取系统通讯录中的11位手机号联系人
	 *
	 * @返回值 ArrayList<LocalContactEntity>
	 */
	public static ArrayList<LocalContactEntity> readPhoneContacts() {
		ArrayList<LocalContactEntity> phoneContacts = new ArrayList<LocalContactEntity>();
		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = new String[]{
					ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
			};
			Cursor cursor = SecretAccess.query(KGCommonApplication.getContext().getContentResolver(), uri, projection,
					null, null, "sort_key COLLATE LOCALIZED asc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					LocalContactEntity contactsModel = new LocalContactEntity();
					cursor.moveToPosition(i);
					// Columns are read by their position in the projection: index 1 is the display
					// name and index 2 is the number.
					String contactName = cursor.getString(1);

					String contactMobile = cursor.getString(2);

					if (TextUtils.isEmpty(contactMobile) || TextUtils.isEmpty(contactName)) {
						continue;
					}
					// Worked example: "+86 138-0000-0000" becomes "+8613800000000", then
					// "13800000000", which is 11 characters long and starts with 1, so it is kept.
					contactMobile = contactMobile.replaceAll("[ \\-]", "");

					if (contactMobile.startsWith("+86")) {
						contactMobile = contactMobile.substring(3);
					}

					if (contactMobile.length() == 11 && contactMobile.startsWith("1")) {

					} else {
						//过滤其他情况
						continue;
					}
					// The contact id is the Md5Utils.toMd5 result of the normalized number, not
					// the provider's row _id.
					contactsModel.setContactId(new Md5Utils().toMd5(contactMobile));
					contactsModel.setContactName(contactName);
					contactsModel.setContactMobile(contactMobile);
					// contains uses LocalContactEntity.equals, which compares mobile numbers. A
					// number listed twice is therefore added once, under the first name in sort
					// order.
					if (!phoneContacts.contains(contactsModel)) {
						phoneContacts.add(contactsModel);
					}
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Throwable error) {
			if (DebugLog.isDebug) {
				DebugLog.printThrowable(error);
			}
		}
		markContactsLoaded(phoneContacts);
		return phoneContacts;
	}

	/**
	 * 判断系统通讯录中是否有号码
	 *
	 * @返回值 boolean
	 */
	public static boolean hasPhoneContacts() {
		// Requests a single _id by appending LIMIT 1 to the sort order, so one phone row is enough
		// to return true. The cursor is closed in finally on every path, and an error returns
		// false.
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = new String[]{
					ContactsContract.CommonDataKinds.Phone._ID
			};
			cursor = SecretAccess.query(KGCommonApplication.getContext().getContentResolver(), uri, projection,
					null, null, "_id DESC LIMIT 1");
			if (cursor != null && cursor.getCount() > 0) {
				PreferenceManager2.getInstance().setHasPhoneContacts(true);
				return true;
			}
		} catch (Throwable error) {
			if (DebugLog.isDebug) {
				DebugLog.printThrowable(error);
			}
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return false;
	}
}
