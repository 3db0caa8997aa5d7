/*
 * Mutable position bean. The location service produces it and BuloApplication uploads it. radius
 * has a setter only, and cityCode pairs with city.
 */
package com.welrozo.bean;

/**
 * A located position or looked-up city: coordinates, accuracy radius, address and city.
 */
public class Location {
	private double lat;
	private double lon;
	private double radius;
	private String addr;
	private String city;
	private int cityCode;

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getCityCode() {
		return cityCode;
	}
	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
}
