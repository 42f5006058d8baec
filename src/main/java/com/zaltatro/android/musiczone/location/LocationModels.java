package com.zaltatro.android.musiczone.location;

/**
 * A location fix in the form the mini app's location calls hand on (RemoteServiceStub), and the
 * callback (ResultCallback) that takes LocationFetcher's answer in that form.
 */
public class LocationModels {

    /** One fix: where it is, how it moves, how exact it is, and its address. */
    public static class RemoteServiceStub {
        public double latitude;
        public double longitude;
        public double altitude;
        public float speed;
        public float accuracy;
        public String city;
        public String address;
        public String district;
        public String country;
        public String province;
        public String street;

        public static RemoteServiceStub from(LocationModel.LocationData data) {
            RemoteServiceStub info = new RemoteServiceStub();
            info.latitude = data.latitude;
            info.longitude = data.longitude;
            info.altitude = data.altitude;
            info.speed = data.speed;
            info.accuracy = data.accuracy;
            info.city = data.city;
            info.address = data.address;
            info.district = data.district;
            info.country = data.country;
            info.province = data.province;
            info.street = data.street;
            return info;
        }

        @Override
        public String toString() {
            return "RemoteServiceStub{latitude=" + latitude + ", longitude=" + longitude
                    + ", altitude=" + altitude + ", speed=" + speed + ", accuracy=" + accuracy
                    + ", country=" + country + ", province=" + province + ", city=" + city
                    + ", district=" + district + ", street=" + street + ", address=" + address + "}";
        }
    }

    /** Told once per request: the fix with the location type it came from, or the error code. */
    public abstract static class ResultCallback implements LocationModel.LocationCallback {
        public abstract void onResult(RemoteServiceStub info, int code);

        public abstract void onError(int code);

        @Override
        public void onLocationResult(LocationModel.LocationData data, int source) {
            onResult(RemoteServiceStub.from(data), source);
        }

        @Override
        public void onLocationError(int errorCode) {
            onError(errorCode);
        }
    }
}
