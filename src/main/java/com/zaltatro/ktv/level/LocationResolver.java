/*
 * Turns a coordinate into a place name and address by reverse geocoding and reports the outcome
 * through a Callback. reverseGeocode reads a config mode, starts the lookup, and takes the place
 * from the first AOI, else from the first POI, else from nothing. When there is no AOI but the
 * first POI has a point, it first reports the bare coordinate and then repeats the lookup once at
 * that point with isRetry set. placeName and placeAddress are fields, so they carry over between
 * calls, and a callback must be set before reverseGeocode or it returns without doing anything.
 */
package com.zaltatro.ktv.level;

import android.app.Activity;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.helper.ReverseGeocoder;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import java.util.List;

public class LocationResolver {

	protected Activity activity;
	private Callback callback;
	/**
	 * Rewritten on every non-null result; falls back to 110100 when the result text does not parse
	 * as an integer.
	 */
	public int adCode;

	private String placeName;

	private String placeAddress;

	public LocationResolver(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void reverseGeocode(final double latitude, final double longitude,
			final boolean isRetry) {
		if (callback == null) {
			return;
		}
		// Mode 0 takes the name and address from the chosen AOI or POI item, and mode 1 takes the
		// two strings read at the top of the result. Any other value leaves placeName and
		// placeAddress as an earlier lookup set them, and those old values are what gets reported.
		final int mode = ConfigManager.getInstance().getInt(
                KtvConfigKeys.gaodeIdIsTownCode, 0);
		ReverseGeocoder geoCoder = new ReverseGeocoder(activity);
		geoCoder.reverseGeocode(latitude, longitude,
				new ReverseGeocoder.GeocodeCallback() {
					@Override
					public void onSuccess(RegeocodeAddress result) {
						if (result == null) {
							callback.onFailure();
							return;
						}

						final String requireLineAddress = result.f();
						final String ownEnclosuresAddressLocation = result
								.g();

						adCode = CommonUtil
								.parseIntOrDefault(result.c(), 110100);

						List<AoiItem> aoiResult = result.e();

						// When there is no AOI but there are POIs, only the first POI is
						// considered.
						if (CollectionUtils.isEmpty(aoiResult)
								&& CollectionUtils.isNotEmpty(result.d())) {
							PoiItem poiItem = result.d().get(0);
							// isRetry limits the re-query to one round: on the retry the same
							// branch falls through and reports the POI as resolved instead of
							// looking up again.
							if (poiItem != null && poiItem.h() != null
									&& !isRetry) {
								// 没有AOI时，先提交坐标，再用第一个POI的坐标重新查询
								callback.onCoordinateOnly(latitude, longitude);
								LatLonPoint point = poiItem.h();
								reverseGeocode(point.b(), point.a(), true);
							} else if (poiItem != null) {
								if (mode == 0) {
									placeName = poiItem.f();
									placeAddress = poiItem.g();
								} else if (mode == 1) {
									placeName = ownEnclosuresAddressLocation;
									placeAddress = requireLineAddress;
								}
								callback.onPlaceResolved(placeName,
										placeAddress, poiItem.h());
							}
							// A null first POI ends here without any callback.
							return;
						} else if (CollectionUtils.isEmpty(aoiResult)
								&& CollectionUtils.isEmpty(result.d())) {
							// POI和AOI都没有信息，直接提交坐标
							callback.onCoordinateOnly(latitude, longitude);
							if (mode == 0) {
								placeName = null;
								placeAddress = null;
							} else if (mode == 1) {
								placeName = ownEnclosuresAddressLocation;
								placeAddress = requireLineAddress;
							}
							callback.onPlaceResolved(placeName, placeAddress,
									null);
							return;
						}
						// Both empty-AOI cases have returned by this point, so the list is
						// non-empty; a null first item produces no callback.
						if (aoiResult.size() > 0) {
							AoiItem item = aoiResult.get(0);
							if (item != null) {
								if (mode == 0) {
									placeName = item.a();
									placeAddress = item.b();
								} else if (mode == 1) {
									placeName = ownEnclosuresAddressLocation;
									placeAddress = requireLineAddress;
								}
								callback.onPlaceResolved(placeName,
										placeAddress, item.c());
							}
						}
					}

					@Override
					public void onFailure() {
						// Failures from the geocoder are passed straight on; a null result also
						// ends in onFailure.
						callback.onFailure();
					}
				});
	}

	public interface Callback {
		void onPlaceResolved(String placeName, String placeAddress,
				LatLonPoint latLonPoint);

		void onFailure();

		void onCoordinateOnly(double latitude, double longitude);
	}
}
