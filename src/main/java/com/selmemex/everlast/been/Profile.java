/*
 * Holds one row of the profile table field for field; DatabaseProvider_public fills it from a
 * cursor and writes it back through the same columns.
 */
package com.selmemex.everlast.been;

// the user's profile
public class Profile {
	/**
	 * Row id in the profile table; insertProfile sets it from the insert result, which is -1 if
	 * the insert failed.
	 */
	private int ID;
	private String name;
	private int gender; // 1 male, 0 female
	private double height; // cm
	/**
	 * A weight of 0 makes calculateBurn fall back to 60 kg.
	 */
	private double weight; // kg
	private String language;
	private int datetimeBegin; // hour of the day
	private int datetimeEnd; // hour of the day

	public int getID() { return ID; }
	public void setID(int ID) { this.ID = ID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }
	public double getHeight() { return height; }
	public void setHeight(double height) { this.height = height; }
	public double getWeight() { return weight; }
	public void setWeight(double weight) { this.weight = weight; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public int getDatetimeBegin() { return datetimeBegin; }
	public void setDatetimeBegin(int datetimeBegin) { this.datetimeBegin = datetimeBegin; }
	public int getDatetimeEnd() { return datetimeEnd; }
	public void setDatetimeEnd(int datetimeEnd) { this.datetimeEnd = datetimeEnd; }
}
