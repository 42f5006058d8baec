/*
 * Reads and writes rows of the contact-register-user table through the app's ContentResolver,
 * always at ContactRegisterUserContract.contentUri. Rows are picked by user_id, and the
 * per-contact updates and the single-row query also filter on kg_id. Entities are flattened into
 * ContentValues for writes and rebuilt by toEntities for reads. Every method except insertAll
 * catches and logs its exceptions through DebugLog, so a failing read comes back as an empty list
 * or null, and a failing write is only logged.
 */
package com.zaltatro.framework.database.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ContactRegisterUserDao {

    /**
     * Returns -1 for a null or empty list without touching the database; otherwise it returns
     * whatever BatchDbUtils.bulkInsert reports for the whole array. Exceptions from building the
     * values or from the insert are not caught here.
     */
    public static int insertAll(List<ContactRegisterUserEntity> contactsEntities) {
        if (contactsEntities == null || contactsEntities.size() == 0)
            return -1;

        int result = -1;
        int size = contactsEntities.size();

        // One ContentValues per entity, in list order: for three entities the array holds indexes
        // 0 to 2, and all of them go to a single bulkInsert call.
        ContentValues[] contentValues = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            ContactRegisterUserEntity contactsEntity = contactsEntities.get(i);
            contentValues[i] = new ContentValues();
            contentValues[i].put(ContactRegisterUserContract.COL_USER_ID, contactsEntity.getUserId());
            contentValues[i].put(ContactRegisterUserContract.COL_CONTACT_ID, contactsEntity.getContactId());
            contentValues[i].put(ContactRegisterUserContract.COL_CONTACT_NAME, contactsEntity.getContactName());

            contentValues[i].put(ContactRegisterUserContract.COL_KG_ID, contactsEntity.getKgId());
            contentValues[i].put(ContactRegisterUserContract.COL_KG_NICK_NAME, contactsEntity.getKgNickName());
            contentValues[i].put(ContactRegisterUserContract.COL_KG_AVATAR, contactsEntity.getKgAvatar());
            contentValues[i].put(ContactRegisterUserContract.COL_IS_NEW, contactsEntity.getIsNew());
            contentValues[i].put(ContactRegisterUserContract.COL_FOLLOW_STATUS, contactsEntity.getFollowStatus());
        }
        result = BatchDbUtils.bulkInsert(
                KGCommonApplication.getContext(),
                ContactRegisterUserContract.contentUri,
                contentValues);

        return result;
    }

    /**
     * Removes every row whose user_id equals the given id, passing it as a bound argument. The
     * count of deleted rows is discarded.
     */
    public static void deleteByUserId(long userId) {
        try {
            String where = ContactRegisterUserContract.COL_USER_ID + "=?";
            String selectionArgs[] = new String[]{String.valueOf(userId)};
            KGCommonApplication.getContext().getContentResolver().delete(
                    ContactRegisterUserContract.contentUri,
                    where,
                    selectionArgs);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Sets follow_status to isFollow on the rows matching both userId and kgId. If no row matches,
     * nothing is inserted, and the update count is ignored.
     */
    public static void updateFollowStatus(boolean isFollow, long kgId, long userId) {
        try {
            // The ids are concatenated into the selection as numbers, so selectionArgs is null.
            // With userId 5 and kgId 9 the clause reads "user_id = 5 and kg_id = 9".
            String selection = ContactRegisterUserContract.COL_USER_ID + " = " + userId
                    + " and " + ContactRegisterUserContract.COL_KG_ID + " = " + kgId;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactRegisterUserContract.COL_FOLLOW_STATUS, isFollow);
            KGCommonApplication.getContext().getContentResolver().update(
                    ContactRegisterUserContract.contentUri,
                    contentValues,
                    selection,
                    null);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Uses the same row match as the boolean overload, but takes kg_id and the int follow status
     * from the entity. Whatever int the entity holds is written, not only 0 or 1.
     */
    public static void updateFollowStatus(ContactRegisterUserEntity contactsUserEntity, long userId) {
        try {
            String selection = ContactRegisterUserContract.COL_USER_ID + " = " + userId
                    + " and " + ContactRegisterUserContract.COL_KG_ID + " = " + contactsUserEntity.getKgId();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactRegisterUserContract.COL_FOLLOW_STATUS, contactsUserEntity.getFollowStatus());
            KGCommonApplication.getContext().getContentResolver().update(
                    ContactRegisterUserContract.contentUri,
                    contentValues,
                    selection,
                    null);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Copies the entity's is_new value onto the row matching userId and the entity's kg_id. Other
     * columns keep their stored values.
     */
    public static void updateIsNew(ContactRegisterUserEntity contactsUserEntity, long userId) {
        try {
            String selection = ContactRegisterUserContract.COL_USER_ID + " = " + userId
                    + " and " + ContactRegisterUserContract.COL_KG_ID + " = " + contactsUserEntity.getKgId();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactRegisterUserContract.COL_IS_NEW, contactsUserEntity.getIsNew());
            KGCommonApplication.getContext().getContentResolver().update(
                    ContactRegisterUserContract.contentUri,
                    contentValues,
                    selection,
                    null);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Sets is_new to 0 on every row of this user, whatever its kg_id. An entity read back
     * afterwards reports isNewContact() as false.
     */
    public static void clearIsNew(long userId) {
        try {
            String selection = ContactRegisterUserContract.COL_USER_ID + " = " + userId;
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactRegisterUserContract.COL_IS_NEW, 0);
            KGCommonApplication.getContext().getContentResolver().update(
                    ContactRegisterUserContract.contentUri,
                    contentValues,
                    selection,
                    null);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Starts from an empty list, so a thrown query, a null cursor or no matching rows all return
     * an empty list rather than null. toEntities closes the cursor.
     */
    public static List<ContactRegisterUserEntity> queryByUserId(long userId) {
        List<ContactRegisterUserEntity> contactRegisterUsers = new ArrayList<>();
        try {
            String selection = ContactRegisterUserContract.COL_USER_ID + "=?";
            String selectionArgs[] = new String[]{String.valueOf(userId)};
            Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(
                    ContactRegisterUserContract.contentUri,
                    null,
                    selection,
                    selectionArgs,
                    null);
            contactRegisterUsers = toEntities(cursor);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return contactRegisterUsers;
    }

    /**
     * Returns the first row matching both ids, or null when none matches or the query throws. If
     * several rows match, all of them are read and every row after the first is dropped.
     */
    public static ContactRegisterUserEntity queryByUserIdAndKgId(long userId, long kgId) {

        try {
            String selection = ContactRegisterUserContract.COL_USER_ID + "=? AND " + ContactRegisterUserContract.COL_KG_ID + " = ?";
            String selectionArgs[] = new String[]{String.valueOf(userId), String.valueOf(kgId)};
            Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(
                    ContactRegisterUserContract.contentUri,
                    null,
                    selection,
                    selectionArgs,
                    null);
            List<ContactRegisterUserEntity> entities = toEntities(cursor);
            if (entities != null && entities.size() > 0)
                return entities.get(0);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return null;
    }


    /**
     * Rebuilds one entity per cursor row, looking up each column by its contract name. A null or
     * already-closed cursor yields an empty list. If a row fails to read, the entities built so
     * far are returned, and the cursor is still closed in finally.
     */
    private static List<ContactRegisterUserEntity> toEntities(Cursor cursor) {
        List<ContactRegisterUserEntity> contactRegisterUsers = new ArrayList<>();
        if (cursor != null && !cursor.isClosed()) {
            try {
                // On an empty cursor isAfterLast is already true here, so the loop body never runs
                // and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContactRegisterUserEntity contactRegisterUser = new ContactRegisterUserEntity();
                    contactRegisterUser.setUserId(cursor.getLong(cursor.getColumnIndex(ContactRegisterUserContract.COL_USER_ID)));
                    contactRegisterUser.setContactId(cursor.getString(cursor.getColumnIndex(ContactRegisterUserContract.COL_CONTACT_ID)));
                    contactRegisterUser.setContactName(cursor.getString(cursor.getColumnIndex(ContactRegisterUserContract.COL_CONTACT_NAME)));

                    contactRegisterUser.setKgId(cursor.getLong(cursor.getColumnIndex(ContactRegisterUserContract.COL_KG_ID)));
                    contactRegisterUser.setKgNickName(cursor.getString(cursor.getColumnIndex(ContactRegisterUserContract.COL_KG_NICK_NAME)));
                    contactRegisterUser.setKgAvatar(cursor.getString(cursor.getColumnIndex(ContactRegisterUserContract.COL_KG_AVATAR)));
                    // is_new and follow_status are read as ints. The entity's isNewContact and
                    // isFollowed treat any value above 0 as true.
                    contactRegisterUser.setIsNew(cursor.getInt(cursor.getColumnIndex(ContactRegisterUserContract.COL_IS_NEW)));
                    contactRegisterUser.setFollowStatus(cursor.getInt(cursor.getColumnIndex(ContactRegisterUserContract.COL_FOLLOW_STATUS)));

                    contactRegisterUsers.add(contactRegisterUser);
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
        return contactRegisterUsers;
    }

}
