package com.quadetor.android.talralio.agriculture.bean;

/**
 * Where and when a request is made; sent as the "loaction" object of every request.
 */
public class LocationInfo {

	private String time;
	private String longitude;
	/**
	 * 纬度 (the field is named altitude in the requests)
	 */
	private String altitude;

	/**
	 * Longitude comes before latitude; an empty string means no position was known.
	 */
	public LocationInfo(String time, String longitude, String altitude) {
		this.time = time;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public String getTime() {
		return time;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAltitude() {
		return altitude;
	}
}
