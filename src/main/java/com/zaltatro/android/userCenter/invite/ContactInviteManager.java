package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactDao;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.database.contact.LocalContactLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton that syncs the phone address book with the server and builds the invite lists.
 * Listeners hear about every sync that finishes through notifyStatusChanged or handleError.
 */
public class ContactInviteManager {
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    // 0: 未完整上传, 1: 同步中, 2: 已同步, 3: 失败
    private int status = 0;

    /**
     * Called on the main thread when an Rx sync ends. uploadContacts also calls onRefresh directly
     * on the caller's thread when the status is already 2.
     */
    public interface ContactSyncListener {
        void onRefresh();

        void onError(Throwable throwable);
    }

    private ContactInviteManager() {
        initialize();
    }

    private void initialize() {

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization creates it only once even across threads.
     */
    private static class SingletonHolder {
        private static final ContactInviteManager INSTANCE = new ContactInviteManager();
    }

    public static ContactInviteManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This is a plain ArrayList walked with for-each. Adding or removing a listener from inside
     * onRefresh or onError throws ConcurrentModificationException.
     */
    private List<ContactSyncListener> listeners = new ArrayList<>();

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void addListener(ContactSyncListener callback) {
        listeners.add(callback);
    }

    public void removeListener(ContactSyncListener callback) {
        listeners.remove(callback);
    }

    /**
     * When a sync has already finished (status 2), this only re-sends the refresh event and
     * notifies listeners. Otherwise the work runs on the io scheduler and results come back on the
     * main thread.
     */
    public void uploadContacts() {
        if (DisplayUtils.isUnavailable()) return;
        if (getStatus() == 2) {
            EventBus.getDefault().post(new ContactRefreshEvent());
            notifyStatusChanged();
            return;
        }

        // Set before the background work starts, so readers see 1 until onCompleted or onError
        // resolves the status.
        setStatus(1);

        Observable.create(new Observable.OnSubscribe<List<ContactRegisterUserEntity>>() {
                              @Override
                              public void call(Subscriber<? super List<ContactRegisterUserEntity>> subscriber) {
                                  // Null means a full upload was done and less than a day has
                                  // passed since the phone was last read, so cached data is used.
                                  // An empty phone read also lands in this branch.
                                  final List<LocalContactEntity> localList = loadLocalContacts();
                                  boolean res = false;
                                  if (isNullOrEmpty(localList)) {
                                      final List<LocalContactEntity> list = LocalContactDao.queryAll();
                                      if (isNullOrEmpty(list)) {
                                          // Code 1 means nothing is cached either. Upload and
                                          // server failures below use code 2.
                                          subscriber.onError(new ContactSyncException(1, "no contact data"));
                                      } else {
                                          ContactInvitePrefs.getInstance().setContactEmpty(false);

                                          final List<ContactRegisterUserEntity> oldListInDb = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
                                          subscriber.onNext(oldListInDb);
                                          subscriber.onCompleted();
                                      }

                                      // 如果通讯录没有变化,也要发送刷新新的朋友事件
                                      EventBus.getDefault().post(new ContactUploadedEvent());
                                      return;
                                  } else {
                                      ContactInvitePrefs.getInstance().setContactEmpty(false);

                                      // The first sync for this user uploads every contact flagged
                                      // as a full upload. The flag is stored and the cache
                                      // replaced only after at least one batch succeeds.
                                      if (!ContactInvitePrefs.getInstance().isFullUploaded(UserPrefs.getValidUserId())) {
                                          res = uploadContactList(true, localList);
                                          if (res) {
                                              ContactInvitePrefs.getInstance().setFullUploaded(UserPrefs.getValidUserId(), true);
                                              // uploadContactList has trimmed localList to the
                                              // contacts whose batch succeeded, so only those are
                                              // cached as known.
                                              saveContacts(localList);
                                              loadRegisteredContacts(subscriber, localList);
                                          } else {
                                              subscriber.onError(new ContactSyncException(2, "upload contact fail"));
                                          }
                                      } else {
                                          // 同步下本地通讯录
                                          syncLocalContacts(localList);
                                          // Order matters here. syncLocalContacts may empty the
                                          // cache, and then every phone contact counts as new,
                                          // which makes the next upload a full one.
                                          List<LocalContactEntity> newContactList = getNewContacts(localList);


                                          if (!CollectionUtils.isEmpty(newContactList)) {
                                              // Sent as a full upload only when every phone
                                              // contact is new, for example when the cache was
                                              // empty.
                                              res = uploadContactList(newContactList.size() == localList.size(), newContactList);

                                              if (res) {
                                                  // Appended to the cache without clearing it. At this
                                                  // point newContactList holds only the contacts that
                                                  // were uploaded.
                                                  saveNewContacts(newContactList);
                                                  loadRegisteredContacts(subscriber, localList);
                                              } else {
                                                  subscriber.onError(new ContactSyncException(2, "upload contact fail"));
                                              }
                                          } else {
                                              // With no new numbers, the stored registered users
                                              // are emitted unchanged and no server call is made.
                                              final List<ContactRegisterUserEntity> oldListInDb = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
                                              subscriber.onNext(oldListInDb);
                                              subscriber.onCompleted();
                                          }
                                      }
                                  }
                              }
                          }
        ).

                subscribeOn(Schedulers.io()).

                observeOn(AndroidSchedulers.mainThread()).

                subscribe(new Subscriber<List<ContactRegisterUserEntity>>() {
                              @Override
                              public void onNext(List<ContactRegisterUserEntity> entities) {
                                  handleList(entities);
                              }

                              @Override
                              public void onCompleted() {
                                  notifyStatusChanged();
                                  EventBus.getDefault().post(new ContactRefreshEvent());
                              }

                              @Override
                              public void onError(Throwable throwable) {
                                  // handleError also sets 3 and reports the throwable to listeners
                                  // before the refresh event is posted.
                                  setStatus(3);

                                  handleError(throwable);

                                  EventBus.getDefault().post(new ContactRefreshEvent());
                              }

                              public void handleList(List<ContactRegisterUserEntity> list) {
                                  EventBus.getDefault().post(new ContactRefreshEvent());
                              }
                          }

                );
    }

    /**
     * Re-fetches registered users and follow state without reading or uploading the address book.
     */
    public void refreshContacts() {
        if (DisplayUtils.isUnavailable()) return;
        Observable.create(new Observable.OnSubscribe<List<ContactRegisterUserEntity>>() {
                              @Override
                              public void call(Subscriber<? super List<ContactRegisterUserEntity>> subscriber) {
                                  loadRegisteredContacts(subscriber, null);
                                  subscriber.onCompleted();
                              }
                          }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ContactRegisterUserEntity>>() {
                                                                                               @Override
                                                                                               public void onNext(List<ContactRegisterUserEntity> entities) {
                                                                                                   handleList(entities);
                                                                                               }

                                                                                               void handleList(List<ContactRegisterUserEntity> list) {

                                                                                               }

                                                                                               @Override
                                                                                               public void onCompleted() {
                                                                                                   notifyStatusChanged();
                                                                                               }

                                                                                               @Override
                                                                                               public void onError(Throwable throwable) {
                                                                                                   setStatus(3);

                                                                                                   handleError(throwable);
                                                                                               }
                                                                                           }

        );
    }

    /**
     * Fetches the follow list and the registered contacts, sets the follow and new flags, then
     * replaces this user's stored rows. On success it emits onNext then onCompleted. Either server
     * failure gives onError with code 2.
     */
    private void loadRegisteredContacts(Subscriber<? super List<ContactRegisterUserEntity>> subscriber, List<LocalContactEntity> localContactList) {
        if (DisplayUtils.isUnavailable()) return;
        // 把关注列表拉下来
        final FriendListResult friendList = fetchFollowInfo();
        // Any follow-list code other than 1 counts as failure.
        if (friendList == null || friendList.getCode() != 1) {
            subscriber.onError(new ContactSyncException(2, "get user follow fail"));
            return;
        }

        final ContactRegisterUserFetcher.ContactRegisterUserResult contactRegisterUserResult = new ContactRegisterUserFetcher().getContactRegisterUsers(UserPrefs.getValidUserId());
        if (contactRegisterUserResult.isSuccess()) {
            final List<ContactRegisterUserEntity> userInfoList = contactRegisterUserResult.users;
            // 更新ktv关注的信息
            for (ContactRegisterUserEntity entity : userInfoList) {
                boolean isFollowed = false;
                for (RoomUser user : friendList.getUsers()) {
                    // Compared through String.valueOf, so ids match by printed value whatever
                    // their numeric types.
                    if (String.valueOf(user.getUserIdNum()).equals(String.valueOf(entity.getKgId()))) {
                        isFollowed = true;
                        break;
                    }
                }

                if (isFollowed) {
                    entity.setFollowStatus(true);
                } else {
                    entity.setFollowStatus(false);
                }
            }

            final List<ContactRegisterUserEntity> oldListInDb = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
            boolean isContactChange = false;
            // With no stored rows, as on the first run, nobody is marked new.
            if (!isNullOrEmpty(oldListInDb)) {
                for (ContactRegisterUserEntity entity : userInfoList) {
                    // Followed users are skipped, so their isNew flag is not touched here.
                    if (entity.isFollowed()) {
                        continue;
                    }

                    boolean flag = true;
                    for (ContactRegisterUserEntity entity2 : oldListInDb) {
                        if (entity2.getKgId() == entity.getKgId()) {
                            flag = false;
                            break;
                        }
                    }

                    // An unfollowed user whose kgId is not stored yet is a contact who registered
                    // since the last sync.
                    if (flag) {
                        isContactChange = true;
                        entity.setIsNew(true);
                    } else {
                        entity.setIsNew(false);
                    }
                }
            }

            if (isContactChange) {
                BackgroundServiceUtil.trace(EasyTraceEvent.XC);
            }

            long uid = UserPrefs.getValidUserId();
            ContactInvitePrefs prefs = ContactInvitePrefs.getInstance();
            // Traced once per user, because the flag stays set afterwards.
            if (!prefs.getUploadState(uid)) {
                prefs.setUploadState(uid, true);
                BackgroundServiceUtil.trace(EasyTraceEvent.XE);
            }

            // Delete then insert, so the table holds exactly the latest server list.
            ContactRegisterUserDao.deleteByUserId(uid);
            ContactRegisterUserDao.insertAll(userInfoList);

            subscriber.onNext(userInfoList);
            subscriber.onCompleted();
        } else {
            subscriber.onError(new ContactSyncException(2, "get contact register user fail"));
        }
    }

    /**
     * Returns registered contacts not yet followed: new registrations first, then by index letter
     * with "#" last. Returns null when the display is unavailable.
     */
    public List<LocalContactEntity> getUninvitedContacts() {
        if (DisplayUtils.isUnavailable()) return null;
        // 将注册信息写入本地通讯录表头
        final List<ContactRegisterUserEntity> registeredNumbers = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
        final List<LocalContactEntity> allContacts = LocalContactDao.queryAll();
        // The first local contact with a matching contactId gets the registered user. The nested
        // scan costs registered × local comparisons.
        for (ContactRegisterUserEntity registerContact : registeredNumbers) {
            for (LocalContactEntity contactEntity : allContacts) {
                if (registerContact.getContactId().equals(contactEntity.getContactId())) {
                    contactEntity.setKgUser(registerContact);
                    break;
                }
            }
        }

        List<LocalContactEntity> contactData = new ArrayList<>();
        for (LocalContactEntity item : allContacts) {
            // Letters must be set before sorting because compareContacts reads them.
            setContactIndexLetter(item);
            // 已注册且还没有被关注
            if (item.getKgUser() != null && !item.getKgUser().isFollowed()) {
                contactData.add(item);
            }
        }

        Collections.sort(contactData, new Comparator<LocalContactEntity>() {
            @Override
            public int compare(LocalContactEntity lhs, LocalContactEntity rhs) {
                // 将新注册的通讯录联系人排在最前边
                if (lhs.getKgUser() != null && rhs.getKgUser() != null) {
                    if (lhs.getKgUser().isNewContact() && rhs.getKgUser().isNewContact()) {
                        return compareContacts(lhs, rhs);
                    }
                }

                if (lhs.getKgUser() != null && lhs.getKgUser().isNewContact()) {
                    return -1;
                }

                if (rhs.getKgUser() != null && rhs.getKgUser().isNewContact()) {
                    return 1;
                }

                return compareContacts(lhs, rhs);
            }
        });

        if (!contactData.isEmpty()) {
            // 第一条数据的首字母展现出来
            contactData.get(0).setFirst(true);
        }

        return contactData;
    }

    /**
     * Maps each registered kgId to the local contact name, leaving out users with no local
     * contact. Returns an empty map, not null, when the display is unavailable.
     */
    public HashMap<Long, String> getContactNameMap() {
        HashMap<Long, String> contactsMap = new HashMap<>();
        if (DisplayUtils.isUnavailable()) return contactsMap;
        // 将注册信息写入本地通讯录表头
        final List<ContactRegisterUserEntity> registeredNumbers = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
        final List<LocalContactEntity> allContacts = LocalContactDao.queryAll();

        HashMap<String, LocalContactEntity> localContactsMap = new HashMap<>();
        for (int i = 0, size = allContacts.size(); i < size; i++) {
            final LocalContactEntity e = allContacts.get(i);
            // A duplicate contactId keeps the last contact read.
            localContactsMap.put(e.getContactId(), e);
        }
        for (ContactRegisterUserEntity registerContact : registeredNumbers) {
            LocalContactEntity e = localContactsMap.get(registerContact.getContactId());
            if (e != null) {
                contactsMap.put(registerContact.getKgId(), e.getContactName());
            }
        }

        return contactsMap;
    }

    /**
     * Returns three sections in this order: registered but not followed, not registered, followed.
     * The current user's own entry is left out entirely.
     */
    public List<LocalContactEntity> getGroupedContacts() {
        if (DisplayUtils.isUnavailable()) return null;
        // 将注册信息写入本地通讯录表头
        final List<ContactRegisterUserEntity> registeredNumbers = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
        final List<LocalContactEntity> allContacts = LocalContactDao.queryAll();

        HashMap<String, LocalContactEntity> localContactsMap = new HashMap<>();
        for (int i = 0, size = allContacts.size(); i < size; i++) {
            final LocalContactEntity e = allContacts.get(i);
            localContactsMap.put(e.getContactId(), e);
        }
        for (ContactRegisterUserEntity registerContact : registeredNumbers) {
            LocalContactEntity e = localContactsMap.get(registerContact.getContactId());
            if (e != null) {
                e.setKgUser(registerContact);
            }
        }

        List<LocalContactEntity> uninvitedList = new ArrayList<>();
        List<LocalContactEntity> noninstallList = new ArrayList<>();
        List<LocalContactEntity> followedList = new ArrayList<>();
        for (LocalContactEntity item : allContacts) {
            setContactIndexLetter(item);
            // 没有这个注册信息(就说明是没有安装app的)
            if (item.getKgUser() == null) {
                noninstallList.add(item);
                continue;
            }

            // Without this, the user's own number would show up as an invitable contact.
            if (item.getKgUser().getKgId() == UserPrefs.getValidUserId()) {
                // 排除自己
                continue;
            }

            if (item.getKgUser().isFollowed()) {
                // 已经被关注
                followedList.add(item);
            } else {
                uninvitedList.add(item);
            }
        }

        Collections.sort(uninvitedList, new Comparator<LocalContactEntity>() {
            @Override
            public int compare(LocalContactEntity lhs, LocalContactEntity rhs) {
                // 将新注册的通讯录联系人排在最前边
                if (lhs.getKgUser() != null && rhs.getKgUser() != null) {
                    if (lhs.getKgUser().isNewContact() && rhs.getKgUser().isNewContact()) {
                        return compareContacts(lhs, rhs);
                    }
                }

                if (lhs.getKgUser() != null && lhs.getKgUser().isNewContact()) {
                    return -1;
                }

                if (rhs.getKgUser() != null && rhs.getKgUser().isNewContact()) {
                    return 1;
                }

                return compareContacts(lhs, rhs);
            }
        });

        if (!uninvitedList.isEmpty()) {
            // 第一条数据的首字母展现出来
            uninvitedList.get(0).setFirst(true);
        }

        Collections.sort(noninstallList, new Comparator<LocalContactEntity>() {
            @Override
            public int compare(LocalContactEntity lhs, LocalContactEntity rhs) {
                return compareContacts(lhs, rhs);
            }
        });
        // Flags the first contact of every letter, so each letter heading shows once in the
        // not-registered section.
        markFirstOfLetter(noninstallList);

        Collections.sort(followedList, new Comparator<LocalContactEntity>() {
            @Override
            public int compare(LocalContactEntity lhs, LocalContactEntity rhs) {
                return compareContacts(lhs, rhs);
            }
        });
        if (!followedList.isEmpty()) {
            // 第一条数据的首字母展现出来
            followedList.get(0).setFirst(true);
        }

        List<LocalContactEntity> contactData = new ArrayList<>();
        contactData.addAll(uninvitedList); // 已注册未关注
        contactData.addAll(noninstallList); // 非KTV用户
        contactData.addAll(followedList); // 已经关注

        return contactData;
    }


    /**
     * The index letter is the uppercase first pinyin character. Anything outside A to Z gives "#",
     * and so does any exception, such as substring(0, 1) failing on an empty pinyin string.
     */
    private void setContactIndexLetter(LocalContactEntity item) {
        try {
            String py = SongNameSplitter.toPinyin(item.getContactName()).substring(0, 1).toUpperCase();
            if (py.matches("[A-Z]")) {
                item.setLetter(py.toUpperCase());
            } else {
                item.setLetter("#");
            }

        } catch (Exception e) {
            item.setLetter("#");
        }
    }

    /**
     * Quadratic: for each row it searches from the start for the first row with the same letter.
     * Every letter must already be set and non-empty.
     */
    private void markFirstOfLetter(List<LocalContactEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            int letter = letterAt(data, i);
            if (i == findFirstIndexOfLetter(data, letter)) {
                data.get(i).setFirst(true);
            }
        }
    }

    private int findFirstIndexOfLetter(List<LocalContactEntity> data, int letter) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getLetter().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        // shouldn't get there, something is wrong...
        return -1;
    }

    private int letterAt(List<LocalContactEntity> data, int idx) {
        return data.get(idx).getLetter().charAt(0);
    }

    /**
     * Orders by letter string, with "#" after every letter. Two "#" entries compare equal, so
     * Collections.sort keeps their incoming order.
     */
    private int compareContacts(LocalContactEntity lhs, LocalContactEntity rhs) {
        if (lhs.getLetter().equals("#") && rhs.getLetter().equals("#")) {
            return 0;
        }

        if (lhs.getLetter().equals("#")) {
            return 1;
        }

        if (rhs.getLetter().equals("#")) {
            return -1;
        }

        return lhs.getLetter().compareTo(rhs.getLetter());
    }

    private FriendListResult fetchFollowInfo() {
        if (DisplayUtils.isUnavailable()) return null;
        FriendListResult result = new FollowListProtocol()
                .getFollowList(0);
        updateFollowCache(result);

        return result;
    }

    /**
     * Stores the follow list as relations of type 1. The update time and total are recorded only
     * when the list is empty or at least one row was saved.
     */
    private void updateFollowCache(FriendListResult result) {
        if (DisplayUtils.isUnavailable()) return;

        if (result != null && result.getUsers() != null) {
            long count = UserInfoRelationDao.saveRelations(result.getUsers(),
                    UserPrefs.getValidUserId(), 1);

            if (result.getUsers().size() == 0 || count > 0) {
                // 如果关注列表总数为0，或者本地数据库里的关注列表已经更新了，则写入时间到Prefs表中
                PreferenceManager2.getInstance().setFollowUpdateTime(System.currentTimeMillis());
                PreferenceManager2.getInstance().setFollowCount((long) result.getTotal());
            }
        }
    }

    // ============================================================================
    // 以下是数据管理相关
    /**
     * 获得完整通讯录数据,无需刷新时返回null
     */
    private ArrayList<LocalContactEntity> loadLocalContacts() {
        if (DisplayUtils.isUnavailable()) return null;
        // The phone is skipped only after a full upload and before the scheduled refresh time.
        if (ContactInvitePrefs.getInstance().isFullUploaded(UserPrefs.getValidUserId())
                && Calendar.getInstance().getTimeInMillis() <=
                PreferenceManager2.getInstance().getContactRefreshTime()) {
            return null;
        } else {
            // read contacts from phone
            final ArrayList<LocalContactEntity> localContacts =
                    LocalContactLoader.readPhoneContacts();
            // An empty read first removes every cached contact from the server and the cache. It
            // schedules no refresh, so the next call reads the phone again.
            if (CollectionUtils.isEmpty(localContacts)) {
                syncLocalContacts(localContacts);
            } else {
                // Example: a read at 10:00 blocks the next read until 10:00 the following day.
                scheduleRefresh();
            }

            return localContacts;
        }
    }

    private void scheduleRefresh() {
        long nextTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
        PreferenceManager2.getInstance().setContactRefreshTime(nextTime);
    }

    /**
     * 获取新增数据
     */
    private static List<LocalContactEntity> getNewContacts(List<LocalContactEntity> localContacts) {
        if (DisplayUtils.isUnavailable()) return null;
        // get the data anyway
        final List<LocalContactEntity> newContactList = new ArrayList<LocalContactEntity>();
        if (CollectionUtils.isEmpty(localContacts)) return newContactList;

        final List<LocalContactEntity> oldContacts = LocalContactDao.queryAll();
        // With no cache, every phone contact is new. The caller's list itself is returned, so
        // trimming it in uploadContactList also trims the caller's list.
        if (CollectionUtils.isEmpty(oldContacts)) {
            return localContacts;
        }

        // construct set for speed up search
        HashSet<String> oldNumberSet = new HashSet<String>();
        // Contacts are matched by mobile number only, so a renamed contact with the same number is
        // not new.
        for (LocalContactEntity contactItem : oldContacts) {
            oldNumberSet.add(contactItem.getContactMobile());
        }

        for (LocalContactEntity contactItem : localContacts) {
            if (!oldNumberSet.contains(contactItem.getContactMobile())) {
                newContactList.add(contactItem);
            }
        }

        return newContactList;
    }

    /**
     * 将手机里已不存在的联系人从服务端及本地缓存中删除
     */
    private static void syncLocalContacts(List<LocalContactEntity> localContacts) {
        // Cached entries whose number is gone from the phone are deleted on the server. Only those
        // whose batch succeeded leave the cache; the rest stay and are retried on a later sync.
        final List<LocalContactEntity> localContactsCached = LocalContactDao.queryAll();

        List<LocalContactEntity> data = getMissingContacts(localContacts, localContactsCached);
        HashMap<String, LocalContactEntity> map = new HashMap<String, LocalContactEntity>();
        HashSet<String> existedMobileNumbers = new HashSet<String>();
        if (!CollectionUtils.isEmpty(data)) {
            boolean res = checkRegisteredIds(data, existedMobileNumbers);
            if (res && !existedMobileNumbers.isEmpty()) {
                // construct contact map
                for (LocalContactEntity entity : localContactsCached) {
                    // Keyed by mobile number, so cached contacts sharing a number collapse into
                    // one when the cache is rewritten.
                    map.put(entity.getContactMobile(), entity);
                }
                // delete
                for (String id : existedMobileNumbers) {
                    if (map.containsKey(id)) {
                        map.remove(id);
                    }
                }

                // update
                if (map.isEmpty()) {
                    // Every cached contact was deleted, so the table is emptied instead of
                    // rewritten.
                    LocalContactDao.deleteAll();
                } else {
                    List<LocalContactEntity> contacts = new ArrayList<LocalContactEntity>();
                    Collection<LocalContactEntity> set = map.values();
                    for (LocalContactEntity entity : set) {
                        contacts.add(entity);
                    }

                    saveContacts(contacts);
                }
            }
        }
    }

    /**
     * 获得缺失数据
     */
    private static List<LocalContactEntity> getMissingContacts(List<LocalContactEntity> localContacts,
                                                               List<LocalContactEntity> localContactsCached) {
        if (DisplayUtils.isUnavailable()) return null;
        final List<LocalContactEntity> newContacts = new ArrayList<LocalContactEntity>();
        // get the data anyway
        if (CollectionUtils.isEmpty(localContactsCached)) return newContacts;
        // An empty phone list means every cached contact is missing, and the cache list itself is
        // returned.
        if (CollectionUtils.isEmpty(localContacts)) return localContactsCached;

        // construct set for speed up search
        final HashSet<String> oldNumberSet = new HashSet<String>();
        for (LocalContactEntity contactItem : localContacts) {
            oldNumberSet.add(contactItem.getContactMobile());
        }

        for (LocalContactEntity contactItem : localContactsCached) {
            if (!oldNumberSet.contains(contactItem.getContactMobile())) {
                newContacts.add(contactItem);
            }
        }

        return newContacts;
    }

    /**
     * Sends deletions in batches of 100 and adds the numbers from each successful batch to
     * existedMobileNumbers. Failed batches are simply left out, and the result is true whenever
     * the display is available.
     */
    private static boolean checkRegisteredIds(List<LocalContactEntity> data,
                                              HashSet<String> existedMobileNumbers) {
        if (DisplayUtils.isUnavailable()) return false;
        if (CollectionUtils.isEmpty(data)) return true;

        final int batchSize = 100;
        final int length = data.size();
        // Example: 250 contacts give 3 batches of 100, 100 and 50. 200 contacts also give 3, and
        // the empty third batch is skipped by the size check.
        int flag = length / batchSize + 1;

        ArrayList<LocalContactEntity> split = new ArrayList<LocalContactEntity>();

        for(int i = 0; i < flag; i++) {
            split.clear();

            for(int j = i * batchSize; j < (i + 1) * batchSize; j++) {
                if (j < length) {
                    split.add(data.get(j));
                } else {
                    break;
                }
            }

            if (split.size() > 0) {
                final ContactInviteProtocol.ContactResult result = new ContactInviteProtocol().deleteContacts(split);
                if (result != null && result.isSuccess()) {
                    // success delete
                    for (LocalContactEntity id : split) {
                        existedMobileNumbers.add(id.getContactMobile());
                    }
                }
            }
        }

        return true;
    }

    /**
     * 批量提交通讯录
     */
    private static boolean uploadContactList(boolean isFullUpload, List<LocalContactEntity> contacts) {
        // Uploads in batches of 100, counted the same way as in checkRegisteredIds. Returns true
        // when at least one batch succeeded, so partial success counts. An empty list returns true
        // after the trace.
        if (DisplayUtils.isUnavailable()) return false;
        BackgroundServiceUtil.trace(EasyTraceEvent.XD);

        if (CollectionUtils.isEmpty(contacts)) return true;

        final int batchSize = 100;
        final int length = contacts.size();
        int uploadTimes = length / batchSize + 1;

        DebugLog.debug("NewContactDataManager", "uploadTimes:" + uploadTimes);

        ArrayList<LocalContactEntity> uploadSuccessList = new ArrayList<LocalContactEntity>();
        ArrayList<LocalContactEntity> uploadList = new ArrayList<LocalContactEntity>();
        for (int i = 0; i < uploadTimes; i++) {
            uploadList.clear();

            for (int j = i * batchSize; j < (i + 1) * batchSize; j++) {
                if (j < length) {
                    uploadList.add(contacts.get(j));
                } else {
                    break;
                }
            }

            if (uploadList.size() > 0) {
                ContactInviteProtocol.ContactResult result = new ContactInviteProtocol().uploadContacts(isFullUpload, uploadList);
                if (result != null && result.isSuccess()) {
                    // success upload
                    uploadSuccessList.addAll(uploadList);
                }
            }
        }

        DebugLog.debug("NewContactDataManager", "newContactList size:" + contacts.size() + " uploadSuccessList size:" + uploadSuccessList.size());

        // Modifies the caller's list in place. Callers rely on this so that only uploaded contacts
        // get saved.
        contacts.clear();
        contacts.addAll(uploadSuccessList);

        if (uploadSuccessList.size() > 0) {
            EventBus.getDefault().post(new ContactUploadedEvent());
        }

        return uploadSuccessList.size() > 0 ? true : false;
    }

    private static void saveContacts(List<LocalContactEntity> entities) {
        if (DisplayUtils.isUnavailable()) return;
        if (DebugLog.enabled) {
            DebugLog.log("new contact data", "hhh 保存本地通讯录");
        }

        // Replaces the whole cached table, unlike saveNewContacts, which only appends.
        LocalContactDao.deleteAll();
        LocalContactDao.insertAll(entities);
    }

    private static void saveNewContacts(List<LocalContactEntity> entities) {
        if (DisplayUtils.isUnavailable()) return;
        LocalContactDao.insertAll(entities);
    }

    private boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * The status after a sync comes from the full-upload flag: 2 if it is set, 0 otherwise, even
     * when this sync uploaded nothing.
     */
    private void notifyStatusChanged() {
        if (DisplayUtils.isUnavailable()) return;
        if (!ContactInvitePrefs.getInstance().isFullUploaded(UserPrefs.getValidUserId())) {
            setStatus(0);
        } else {
            setStatus(2);
        }

        if (!isNullOrEmpty(listeners)) {
            for (ContactSyncListener callback : listeners) {
                callback.onRefresh();
            }
        }
    }

    private void handleError(Throwable th) {
        if (DisplayUtils.isUnavailable()) return;
        setStatus(3);

        if (!isNullOrEmpty(listeners)) {
            for (ContactSyncListener callback : listeners) {
                callback.onError(th);
            }
        }
    }
}
