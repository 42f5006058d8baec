/*
 * Caches parsed room status records keyed by room id and relays results from the network module to
 * registered listeners. refresh registers a data listener whose callbacks parse JSON into pooled
 * buffers, store them in an access-ordered map capped at 100 entries, and notify every listener.
 * getRoomInfo and removeRooms read and prune that map, recycling stale entries, while removeRooms
 * and fetchStatus send requests back through the network module. Map changes happen under this
 * object's monitor, which the synchronized methods also hold. The timeout is kept in a field and
 * mirrored into the network module's int parameters.
 */
package com.zaltatro.fanxing.allinone.base.fastream.room;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间状态缓存（RoomStatusRepository的实现）
 */
public class RoomStatusCache implements RoomStatusRepository {
	/**
	 * 直播间状态缓存，最多保留100条
	 */
	private Map<Integer, PooledBuffer> roomCache;
	/**
	 * 服务管理器
	 */
	private ServiceProvider manager;
	/**
	 * 注册的监听器列表
	 */
	private List<RoomStatusListener> listeners;
	/**
	 * 直播间状态超时时长
	 */
	private int timeout;

	public RoomStatusCache(ServiceProvider manager) {
		// Access order is on, so each get moves an entry to the end. A put that makes the size 101
		// drops the least recently accessed entry.
		this.roomCache = Collections.synchronizedMap(new LinkedHashMap<Integer, PooledBuffer>(100, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, PooledBuffer> eldest) {
                return size() > 100;
            }
        });
		this.listeners = new ArrayList<>();
		this.manager = manager;
	}

	@Override
	public void bindCache(RoomStatusListener listener) {
		// Membership uses equals, so a listener registered twice is stored and notified once.
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	@Override
	public void refresh() {
		// The callbacks below loop over the listeners by index. onDataIds, onDataError, onData and
		// onDataFail only forward their arguments, and onData is reported as onTimeout.
		manager.getNetworkModule().addDataListener(new StreamDataSource.DataListener() {
			@Override
			public void onDataIds(List<Integer> roomIds) {
				int count = listeners.size();
				for (int index = 0; index < count; index++) {
					listeners.get(index).onRoomsExpired(roomIds);
				}
			}

			@Override
			public void onDataArray(List<Integer> roomIds, long age, JSONArray data) {
				// 第一步：解析
				List<PooledBuffer> rooms = new ArrayList<>();
				// A JSON error partway through the array ends the loop, but the rooms parsed
				// before it are still cached and reported.
				try {
					long realExpireTime = age - (System.currentTimeMillis() - age);
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						PooledBuffer room = parseRoom(json, realExpireTime);
						if (room != null) {
							rooms.add(room);
						}
					}
				} catch (Exception ignored) {}
				// 第二步：写入缓存
				cacheRooms(rooms);
				// 第三步：通知订阅者
				int count = listeners.size();
				for (int index = 0; index < count; index++) {
					// If no room survived parsing, which includes an empty array, each listener
					// gets onRoomsError with code -1 instead of onRoomsLoaded.
					if (rooms.size() > 0) {
						listeners.get(index).onRoomsLoaded(roomIds, rooms);
					} else {
						listeners.get(index).onRoomsError(roomIds, -1, "parse error");
					}
				}
			}

			@Override
			public void onDataError(long roomId, Integer code, String desc) {
				int count = listeners.size();
				for (int index = 0; index < count; index++) {
					listeners.get(index).onRoomError(roomId, code, desc);
				}
			}

			@Override
			public void onData(long roomId) {
				int count = listeners.size();
				for (int index = 0; index < count; index++) {
					listeners.get(index).onTimeout(roomId);
				}
			}

			@Override
			public void onDataFail(List<Integer> roomIds, Integer code, String desc) {
				int count = listeners.size();
				for (int index = 0; index < count; index++) {
					listeners.get(index).onRoomsError(roomIds, code, desc);
				}
			}

			@Override
			public void onDataInfo(long roomId, long age, JSONObject data) {
				// 第一步：解析
				PooledBuffer room = parseRoom(data, age);

				// 第二步：分发通知
				int count = listeners.size();
				// Listeners are notified before the room is cached, so a getRoomInfo call made
				// inside onRoomLoaded does not find it yet.
				for (int index = 0; index < count; index++) {
					if (room == null) {
						listeners.get(index).onRoomError(roomId, -1, "parse error");
					} else {
						listeners.get(index).onRoomLoaded(roomId, room);
					}
				}

				// 第三步：写入缓存
				if (room != null) {
					// The key is the slot read from the JSON, not this callback's roomId.
					synchronized (RoomStatusCache.this) {
						room.createTime = System.currentTimeMillis();
						roomCache.put(room.slot, room);
					}
				}

				// 第四步：淘汰过期
				evictExpired();
			}
		});
	}

	@Override
	public int getTimeout() {
	    // A positive field value wins. Otherwise the value is read from the network module under
	    // the same key that setTimeout writes.
	    if (timeout > 0) {
	        return timeout;
        }
        return manager.getNetworkModule().findIndex("SP_FX_ROOM_STATUS_TIMEOUT");
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		manager.getNetworkModule().setIntParam("SP_FX_ROOM_STATUS_TIMEOUT", timeout);
	}	

	@Override
	public void fetchStatus(long roomId) {
		manager.getNetworkModule().notifyBlock(roomId, getTimeout());
	}

	@Override
	public synchronized void removeRooms(List<Integer> roomIds, boolean skipExpire) {
		if (roomIds == null || roomIds.size() == 0) {
			return;
		}
		// Without skipExpire, every id is requested and the cache is not touched. With an empty
		// cache, the list is sent unfiltered.
		if (skipExpire) {
			List<Integer> filter = new ArrayList<>();
			if (roomCache.size() > 0) {
				int count = roomIds.size();
				for (int index = 0; index < count; index++) {
					Integer roomId = roomIds.get(index);
					// Only absent or stale ids are requested again, and stale entries are removed
					// and recycled first. A null entry is removed without a request, and a fresh
					// id is left out. Example: ids [1,2,3] where 1 is fresh, 2 is stale and 3 is
					// absent sends [2,3].
					if (roomCache.containsKey(roomId)) {
						PooledBuffer room = roomCache.get(roomId);
						if (room != null && room.isStale()) {
							roomCache.remove(roomId);
							PooledBuffer.recycle(room);
							filter.add(roomId);
						} else if (room == null) {
							roomCache.remove(roomId);
						}
					} else {
						filter.add(roomId);
					}
				}
				roomIds = filter;
			}
			// If every id was fresh, nothing is sent.
			if (roomIds.size() == 0) {
				return;
			}
		}
		manager.getNetworkModule().notifyStreamIds(roomIds);
	}

	@Override
	public synchronized PooledBuffer getRoomInfo(long roomId, boolean skipExpire) {
		if (roomId == 0 || roomCache == null || roomCache.size() == 0) {
			return null;
		}
		// The cast to int matches the map keys, so only the low 32 bits of the id are used.
		PooledBuffer room = roomCache.get((int) roomId);
		if (room == null) {
			return null;
		}
		// A stale entry is returned as it is unless skipExpire is set. In that case it is removed
		// and recycled, and null is returned.
		if (skipExpire && room.isStale()) {
			roomCache.remove((int) roomId);
			PooledBuffer.recycle(room);
			return null;
		}
		return room;
	}

    private void cacheRooms(List<PooledBuffer> rooms) {
        synchronized (this) {
            // Every room in one batch gets the same creation time, read once before the loop.
            long current = System.currentTimeMillis();
            for (PooledBuffer room : rooms) {
                if (room != null) {
                    room.createTime = current;
                    roomCache.put(room.slot, room);
                }
            }
        }
    }

	public void evictExpired() {
		synchronized (this) {
			if (roomCache == null || roomCache.size() == 0) {
				return;
			}
			// Removing through the iterator allows deletion while walking the values.
			Iterator<PooledBuffer> iterator = roomCache.values().iterator();
			while (iterator.hasNext()) {
				PooledBuffer room = iterator.next();
				if (room == null || room.isStale()) {
					PooledBuffer.recycle(room);
					iterator.remove();
				}
			}
		}
	}

	private PooledBuffer parseRoom(JSONObject data, long expireTime) {
		// The buffer comes from a pool and is recycled if any read throws, so the caller gets
		// either a filled buffer or null.
		PooledBuffer room = PooledBuffer.obtain();
		try {
			room.slot = data.optInt("roomId", 0);
			room.version = data.optInt("transientStatus", 0);
			int timeout = data.optInt("timeout", 0);
			room.refCount = data.optInt("liveType", 0);
			room.state = data.optInt("roomType", 0);
			room.prevIndex = data.optInt("liveStatus", -1);
			room.nextIndex = data.optInt("clientType", -1);
			JSONArray tags = data.optJSONArray("roomTag");
			// Tags are copied only when the array is present and non-empty. A non-numeric tag
			// makes getInt throw, and the whole room is discarded.
			if (tags != null && tags.length() > 0) {
				room.data = new int[tags.length()];
                for (int index = 0, count = room.data.length; index < count; index++) {
                    room.data[index] = tags.getInt(index);
                }
			}
			// A positive timeout from the data that differs from the current value is applied
			// through setTimeout, so it also reaches the network module.
			if (timeout != getTimeout() && timeout > 0) {
				setTimeout(timeout);
			}
		} catch (Exception e) {
			PooledBuffer.recycle(room);
			room = null;
		}
		return room;
	}
}
