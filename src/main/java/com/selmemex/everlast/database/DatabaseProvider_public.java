/*
 * Reads and writes the profile, goal and device tables through the shared database from
 * DatabaseHelper.getDatabase. Queries copy each cursor row into a Profile, Goal or Band and close
 * the cursor before returning; writes build ContentValues from those objects. Profiles are looked
 * up by name, goals by profile id and bands by address.
 */
package com.selmemex.everlast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.been.Profile;

import java.util.ArrayList;
import java.util.List;

// profiles, goals and bands
public class DatabaseProvider_public {

	// the profile of that name, null when absent
	public static Profile queryProfile(Context context, String name) {
		// String.valueOf turns a null name into the text "null", so a null name matches only a
		// profile stored under that text; with duplicate names the lowest _id wins, as
		// queryProfiles orders by _id.
		List<Profile> list = queryProfiles(context, "name = ?", new String[]{String.valueOf(name)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * All profiles in _id order, an empty list when there are none.
	 */
	public static List<Profile> queryProfile(Context context) {
		return queryProfiles(context, null, null);
	}

	public static void insertProfile(Context context, Profile profile) {
		profile.setID((int) DatabaseHelper.getDatabase(context).insert("profile", null, profileValues(profile)));
	}

	/**
	 * Matches by the old name, so a profile can be renamed; every row with that name gets the same
	 * values.
	 */
	public static void updateProfile(Context context, String name, Profile profile) {
		DatabaseHelper.getDatabase(context).update("profile", profileValues(profile), "name = ?", new String[]{name});
	}

	// the band of that address with its deviceID, null when absent
	public static Band queryDevice(Context context, String address) {
		Cursor c = DatabaseHelper.getDatabase(context).query("device", new String[]{"_id", "name", "address"},
				"address = ?", new String[]{address}, null, null, null);
		Band band = null;
		if (c.moveToFirst()) {
			band = new Band();
			band.setDeviceID(c.getInt(0));
			band.setName(c.getString(1));
			band.setAddress(c.getString(2));
		}
		c.close();
		return band;
	}

	// stores the band, its row id becomes its deviceID
	public static int insertDevice(Context context, Band band) {
		// No row with the same address is looked for, so calling this twice adds two rows;
		// SQLiteDatabase.insert returns -1 on failure, which then becomes the deviceID.
		ContentValues values = new ContentValues();
		values.put("name", band.getName());
		values.put("address", band.getAddress());
		int id = (int) DatabaseHelper.getDatabase(context).insert("device", null, values);
		band.setDeviceID(id);
		return id;
	}

	// the goal of the profile, null when none saved
	public static Goal queryGoal(Context context, int profileID) {
		Cursor c = DatabaseHelper.getDatabase(context).query("goal", new String[]{"step", "sleep"},
				"profile_id = ?", new String[]{String.valueOf(profileID)}, null, null, null);
		Goal goal = null;
		if (c.moveToFirst()) {
			goal = new Goal();
			goal.setStep(c.getInt(0));
			goal.setSleep(c.getDouble(1));
		}
		c.close();
		return goal;
	}

	// inserts or updates the goal of the profile
	public static void saveGoal(Context context, int profileID, Goal goal) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(context);
		ContentValues values = new ContentValues();
		values.put("profile_id", profileID);
		values.put("step", goal.getStep());
		values.put("sleep", goal.getSleep());
		// Update first and insert only when no row matched, so a profile gets a single goal row;
		// an update that matches several rows changes them all.
		if (db.update("goal", values, "profile_id = ?", new String[]{String.valueOf(profileID)}) == 0) {
			db.insert("goal", null, values);
		}
	}

	/**
	 * Shared by both profile queries; a null selection and args select every row.
	 */
	private static List<Profile> queryProfiles(Context context, String selection, String[] args) {
		Cursor c = DatabaseHelper.getDatabase(context).query("profile", new String[]{"_id", "name", "gender", "height",
				"weight", "language", "datetime_begin", "datetime_end"}, selection, args, null, null, "_id");
		List<Profile> list = new ArrayList<Profile>();
		while (c.moveToNext()) {
			Profile profile = new Profile();
			profile.setID(c.getInt(0));
			profile.setName(c.getString(1));
			profile.setGender(c.getInt(2));
			profile.setHeight(c.getDouble(3));
			profile.setWeight(c.getDouble(4));
			profile.setLanguage(c.getString(5));
			profile.setDatetimeBegin(c.getInt(6));
			profile.setDatetimeEnd(c.getInt(7));
			list.add(profile);
		}
		c.close();
		return list;
	}

	private static ContentValues profileValues(Profile profile) {
		ContentValues values = new ContentValues();
		values.put("name", profile.getName());
		values.put("gender", profile.getGender());
		values.put("height", profile.getHeight());
		values.put("weight", profile.getWeight());
		values.put("language", profile.getLanguage());
		values.put("datetime_begin", profile.getDatetimeBegin());
		values.put("datetime_end", profile.getDatetimeEnd());
		return values;
	}
}
