/*
 * Seeds, reads and updates the app's container tables in SQLite: type codes, two per-unit
 * container catalogues (container_list and master_container), and the user's own containers in
 * user_container. Seeding methods build model objects with small factory helpers and pass the
 * lists to private row writers. Those writers turn each object into ContentValues and insert it on
 * a database the caller supplies. The readers and the transactional update methods open and close
 * their own DatabaseManager instead. User container writes are mirrored into the session list held
 * by SessionHelper, and the selection update expects user rows with ids 1 and 2. Failures are
 * rethrown through ErrorHandler or as an ApiException carrying a numeric code.
 */
package app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;
import app.util2.AppUtils;
import app.util2.DbUtils;

import com.zaldalin.waterapp.model.Container;
import com.zaldalin.waterapp.model.ContainerType;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.WaterTargetAndContainerDetails;

import java.util.ArrayList;

/**
 * 
 * 
 * Datastore implementation for container functions
 * 
 * 
 */
public class ContainerDao extends MasterTableBase {

	/**
	 * Fills container_list with the full default set for one unit: three bottles split into 3
	 * partitions, two glasses with 1, and two sippers with 2, all enabled (last argument 1). A
	 * unit code other than the three known ones leaves the list empty, so nothing is written and
	 * no error is raised. A null unitCode fails inside the try and is rethrown as 1017.
	 */
	public static void insertDefaultContainers(String unitCode, SQLiteDatabase db) {

		ArrayList<Container> containers = new ArrayList<Container>();

		try {
			// Unit codes are compared ignoring case, so "UNIT_MILLILITRE" selects the same branch.
			if (unitCode.equalsIgnoreCase("unit_millilitre")) {

				containers.add(createContainer("container_bottle", 1000.0f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 750.0f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 500.0f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_glass", 300.0f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_glass", 200.0f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_sipper", 750.0f,
						unitCode, 2,
						"container_sipper_image", 1));
				
				containers.add(createContainer("container_sipper", 500.0f,
						unitCode, 2,
						"container_sipper_image", 1));
				
			} else if (unitCode.equalsIgnoreCase("unit_us_ounce")) {
				
				containers.add(createContainer("container_bottle", 25.4f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 16.9f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 12.0f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_glass", 12.0f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_glass", 8.0f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_sipper", 25.4f,
						unitCode, 2,
						"container_sipper_image", 1));
				
				containers.add(createContainer("container_sipper", 16.9f,
						unitCode, 2,
						"container_sipper_image", 1));
				
				
			}

			else if (unitCode.equalsIgnoreCase("unit_imperial_ounce")) {
				
				containers.add(createContainer("container_bottle", 26.4f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 22.9f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_bottle", 17.6f,
						unitCode, 3,
						"container_bottle_image", 1));
				
				containers.add(createContainer("container_glass", 10.6f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_glass", 7.0f,
						unitCode, 1,
						"container_glass_image", 1));
				
				containers.add(createContainer("container_sipper", 22.9f,
						unitCode, 2,
						"container_sipper_image", 1));
				
				containers.add(createContainer("container_sipper", 17.6f,
						unitCode, 2,
						"container_sipper_image", 1));
			}
			// No transaction is opened here; if a later row fails, earlier rows stay unless the
			// caller's transaction on db is rolled back.
			insertContainerRows(db, containers);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1017",
							"Could not insert in Master Container Table", ex);
		}
	}

	/**
	 * Seeds user_container with exactly two rows for a known unit: a bottle flagged primary (last
	 * argument 1) and a glass flagged not primary, both with the volume-changed flag at 0. For
	 * millilitres that gives 1000 and 300. An unknown unit code inserts nothing and still hands an
	 * empty list to the session.
	 */
	public static void insertDefaultUserContainers(String unitCode,
			SQLiteDatabase db) {

		ArrayList<UserContainer> userContainers = new ArrayList<UserContainer>();
		try {

			if (unitCode.equalsIgnoreCase("unit_millilitre")) {

				userContainers.add(createUserContainer(
						"container_bottle",
						1000.0f, unitCode, 0,
						1));
				userContainers.add(createUserContainer(
						"container_glass",
						300.0f, unitCode, 0,
						0));

			} else if (unitCode.equalsIgnoreCase("unit_us_ounce")) {

				userContainers.add(createUserContainer(
						"container_bottle",
						33.8f, unitCode, 0,
						1));
				userContainers.add(createUserContainer(
						"container_glass",
						12.0f, unitCode, 0,
						0));

			} else if (unitCode.equalsIgnoreCase("unit_imperial_ounce")) {
				userContainers.add(createUserContainer(
						"container_bottle",
						35.2f, unitCode, 0,
						1));
				userContainers.add(createUserContainer(
						"container_glass",
						10.6f, unitCode, 0,
						0));
			}
			insertUserContainerRows(userContainers, db);
			// The session copy is set only after every row is written; an exception from the
			// insert skips this line and leaves the session list as it was.
			SessionHelper.setContainers(userContainers);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1023",
							"could not insert in User Container Table", ex);
		}
	}

	/**
	 * Creates one master_container_type row for each of bottle, sipper and glass. Only the insert
	 * is inside the try, so its failures are reported as 1014.
	 */
	public static void insertContainerTypes(SQLiteDatabase db) {

		ArrayList<ContainerType> containerTypes = new ArrayList<ContainerType>();

		containerTypes.add(createContainerType("container_bottle"));
		containerTypes.add(createContainerType("container_sipper"));
		containerTypes.add(createContainerType("container_glass"));

		try {
			insertContainerTypeRows(containerTypes, db);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1014", 
					"Could not insert in Master Container Type Table", ex);
		}

	}

	/**
	 * Writes only the type code column. A null list writes nothing and null entries are skipped.
	 * Any failure in the loop, including the ApiException raised for rowId -1, is caught by the
	 * surrounding catch and rethrown through ErrorHandler as 1016, which the caller wraps again as
	 * 1014.
	 */
	private static void insertContainerTypeRows(
			ArrayList<ContainerType> containerTypes, SQLiteDatabase db) {
		if (containerTypes != null) {
			try {

				for (ContainerType containerType : containerTypes) {
					if (containerType != null) {
						// inserting the row to DB
						ContentValues contentVal = new ContentValues();

						contentVal.put("container_type_code",
								containerType.getContainerCode());

						// insertOrThrow reports SQLite failures such as constraint violations by
						// throwing, which the catch below turns into 1016.
						long rowId = db
								.insertOrThrow(
										"master_container_type",
										null, contentVal);
						if (rowId == -1) {

							throw new ApiException(
									"1015", 
									"Error in inserting Master Container Type. Row Id is -1.");
						}
					}
				}

			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1016", 
						"Error in inserting Master Container Type", ex);
			}
		}
	}

	/**
	 * Seeds master_container, a different table from the one insertDefaultContainers fills, with
	 * one container per type for the unit. It keeps the same partition counts: bottle 3, glass 1,
	 * sipper 2. getContainerPartitionNumber reads partition counts from this table by type code,
	 * so a type missing here yields 0 there. Failures share code 1017 with
	 * insertDefaultContainers.
	 */
	public static void insertMasterContainers(String unitCode, SQLiteDatabase db) {

		ArrayList<Container> containers = new ArrayList<Container>();

		try {
			if (unitCode.equalsIgnoreCase("unit_millilitre")) {

				containers.add(createContainer("container_bottle",
						1000.0f, unitCode,
						3,
						"container_bottle_image",
						1));
				containers.add(createContainer("container_glass",
						300.0f, unitCode,
						1,
						"container_glass_image",
						1));
				containers.add(createContainer("container_sipper",
						500.0f,
						unitCode, 2,
						"container_sipper_image",
						1));

			} else if (unitCode.equalsIgnoreCase("unit_us_ounce")) {

				containers.add(createContainer("container_bottle",
						33.8f, unitCode,
						3,
						"container_bottle_image",
						1));
				containers.add(createContainer("container_glass",
						12.0f,
						unitCode,
						1,
						"container_glass_image",
						1));
				containers.add(createContainer("container_sipper",
						16.0f,
						unitCode,
						2,
						"container_sipper_image",
						1));

			} else if (unitCode.equalsIgnoreCase("unit_imperial_ounce")) {
				containers.add(createContainer("container_bottle",
						35.2f,
						unitCode,
						3,
						"container_bottle_image",
						1));
				containers.add(createContainer("container_glass",
						10.6f,
						unitCode,
						1,
						"container_glass_image",
						1));
				containers.add(createContainer("container_sipper",
						17.0f,
						unitCode,
						2,
						"container_sipper_image",
						1));

			}
			insertMasterContainerRows(db, containers);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1017",
							"Could not insert in Master Container Table", ex);
		}
	}

	/**
	 * Removes every row of user_container, because both the where clause and its arguments are
	 * null. The session list is not touched.
	 */
	public static void deleteUserContainers(SQLiteDatabase db) {

		// delete all existing data
		try {
			db.delete("user_container", null, null);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1092",
					"Error in delete User Container", ex);
		}
	}

	/**
	 * Builds an in-memory UserContainer without setting an id; the int flags are stored as given,
	 * with 1 marking the primary container in the default seeding.
	 */
	private static UserContainer createUserContainer(String containerCode,
			float volume, String containerUnit, int isVolumeChanged,
			int isPrimary) {
		UserContainer container = new UserContainer();
		container.setContainerCode(containerCode);
		container.setContainerVolume(volume);
		container.setContainerVolumeUnit(containerUnit);
		container.setVolumeChanged(isVolumeChanged);
		container.setPrimary(isPrimary);

		return container;
	}

	/**
	 * Factory shared by both catalogue seeding paths; it sets every field the row writers read, so
	 * each resulting row carries all six columns.
	 */
	private static Container createContainer(String containerCode,
			float containerVolume, String containerUnitCode,
			int containerPartition, String containerImage, int isEnabled) {

		Container container = new Container();

		container.setContainerCode(containerCode);
		container.setContainerVolume(containerVolume);
		container.setContainerVolumeUnitCode(containerUnitCode);
		container.setContainerNoOfPartition(containerPartition);
		container.setContainerImage(containerImage);
		container.setIsEnabled(isEnabled);

		return container;
	}

	private static ContainerType createContainerType(String containerCode) {

		ContainerType containerType = new ContainerType();
		containerType.setContainerCode(containerCode);
		return containerType;
	}

	/**
	 * Maps each Container to the six container_list columns, writing the type code from
	 * getContainerCode. A null list or null entries are skipped. The rowId -1 ApiException is
	 * caught by the same try and reported as 1019, which insertDefaultContainers wraps again as
	 * 1017.
	 */
	private static void insertContainerRows(SQLiteDatabase db,
			ArrayList<Container> containers) {
		if (containers != null) {
			try {
				for (Container container : containers) {

					if (container != null) {
						// inserting the row to DB
						ContentValues contentVal = new ContentValues();

						contentVal.put("container_volume",
								container.getContainerVolume());
						contentVal.put("volume_unit_code",
								container.getContainerVolumeUnitCode());
						contentVal.put("container_no_of_partition",
								container.getContainerNoOfPartition());
						contentVal.put("container_image",
								container.getContainerImage());
						contentVal
								.put("container_type_code", container.getContainerCode());
						contentVal.put("is_enabled", container.getIsEnabled());

						long rowId = db.insertOrThrow(
								"container_list", null, contentVal);
						if (rowId == -1) {
							throw new ApiException(
									"1018", 
									"Error in Master Container Table, rowId is -1");
						}
					}
				}
			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1019",
								"Error in Master Container Table", ex);
			}
		}
	}

	/**
	 * Uses the same column mapping as insertContainerRows but targets master_container. The two
	 * writers share error codes 1018 and 1019, so the code alone does not show which table failed.
	 */
	private static void insertMasterContainerRows(SQLiteDatabase db,
			ArrayList<Container> containers) {
		if (containers != null) {
			try {
				for (Container container : containers) {

					if (container != null) {

						ContentValues contentVal = new ContentValues();

						contentVal.put("container_volume", container.getContainerVolume());
						contentVal.put( "volume_unit_code", container.getContainerVolumeUnitCode());
						contentVal.put( "container_no_of_partition",
								container.getContainerNoOfPartition());
						contentVal.put("container_image", container.getContainerImage());
						contentVal.put("container_type_code", container.getContainerCode());
						contentVal.put("is_enabled", container.getIsEnabled());

						long rowId = db.insertOrThrow(
								"master_container", null, contentVal);
						if (rowId == -1) {
							throw new ApiException("1018", 
									"Error in Master Container Table, rowId is -1");
						}
					}
				}
			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1019", 
						"Error in Master Container Table", ex);
			}
		}
	}
	// Container Master
	public static void deleteContainers(SQLiteDatabase db) {

		// delete all existing data
		try {
			// Clears container_list, the table getMasterContainers reads; master_container is
			// cleared by deleteMasterContainers under the same code 1090.
			db.delete("container_list", null, null);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1090", 
					"Error in delete Master Container", ex);
		}
	}
	
	/**
	 * Writes five columns for each user container, converting the two flags with
	 * AppUtils.booleanToInt before storage. No id column is written here, although
	 * updateUserContainerRows later selects rows by id. A null list or null entries are skipped,
	 * and a failure in the loop is reported as 1025.
	 */
	private static void insertUserContainerRows(
			ArrayList<UserContainer> userContainers, SQLiteDatabase db) {

		if (userContainers != null) {
			try {
				for (UserContainer userContainer : userContainers) {
					if (userContainer != null) {
						ContentValues contentVal = new ContentValues();
						contentVal.put("container_type_code", userContainer.getContainerCode());
						contentVal.put("container_volume", userContainer.getContainerVolume());
						contentVal.put("volume_unit_code", userContainer.getContainerVolumeUnit());
						contentVal.put("is_volume_change", AppUtils.booleanToInt(userContainer
										.isVolumeChanged()));
						contentVal.put("is_primary", AppUtils.booleanToInt(userContainer
										.isPrimary()));

						long rowId = db.insertOrThrow(
								"user_container", null,
								contentVal);
						if (rowId == -1) {
							throw new ApiException("1024", 
									"Error in insert User Container, RowId = -1");
						}
					}
				}
			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1025", 
						"Error in insert User Container", ex);
			}
		}
	}
	
	/**
	 * Reads the container master
	 * 
	 * @return the containers, or null if there are none
	 */
	public static ArrayList<Container> getMasterContainers() {
		// Opens its own DatabaseManager for each call and closes it in finally, together with the
		// cursor, whether or not the read succeeds.
		Context context = SessionHelper.getContext();
		Cursor cursor = null;
		DatabaseManager dbm = null;
		ArrayList<Container> containers = null;
		try {
			dbm = new DatabaseManager(context);
			SQLiteDatabase db = DbUtils.openReadableDatabase(dbm);

			// Selects exactly the six columns readContainers looks up by name, so this column list
			// and readContainers must change together.
			String sql = "select container_type_code,container_volume,volume_unit_code,"
					+ "container_no_of_partition,container_image,is_enabled from container_list";

			cursor = db.rawQuery(sql, null);

			if (DbUtils.hasRows(cursor)) {
				// get the container list from the cursor
				containers = readContainers(cursor);
			}
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1041", "could not get Container Master", ex);
		} finally {
			DbUtils.closeCursor(cursor);
			dbm.close();
		}
		return containers;
	}

	/**
	 * Reads every user_container row with no unit filter, so rows for any unit come back. It
	 * returns null rather than an empty list when the table has no rows. Like getMasterContainers,
	 * it opens and closes its own connection.
	 */
	public static ArrayList<UserContainer> getUserContainers() {
		Context context = SessionHelper.getContext();
		Cursor cursor = null;
		DatabaseManager dbm = null;
		ArrayList<UserContainer> containers = null;
		try {

			dbm = new DatabaseManager(context);
			SQLiteDatabase db = DbUtils.openReadableDatabase(dbm);
			cursor = db.query("user_container",
					new String[] { "container_type_code",
							"container_volume",
							"volume_unit_code",
							"is_volume_change",
							"is_primary" },null, null, null,null, null);

			if (DbUtils.hasRows(cursor)) {
				// get the user container list from the cursor
				containers = readUserContainers(cursor);
			}
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1045", 
					"could not get User Container", ex);
		} finally {
			// close the cursor
			DbUtils.closeCursor(cursor);
			// close the connection
			dbm.close();
		}
		return containers;
	}
	
	/**
	 * Resolves the column indexes once by name, then walks the cursor with moveToNext, which reads
	 * from the cursor's current position onward. It therefore expects the cursor to still sit
	 * before the first row when called.
	 */
	private static ArrayList<Container> readContainers(Cursor cursor) {
		// create a new arraylist to store container objects
		ArrayList<Container> containers = new ArrayList<Container>();
		int columnContainerTypeCode = cursor.getColumnIndex("container_type_code");
		int columnContainerVolume = cursor.getColumnIndex("container_volume");
		int columnVolumeUnitCode = cursor.getColumnIndex("volume_unit_code");
		int columnNumberOfPartition = cursor.getColumnIndex("container_no_of_partition");
		int columnContainerImage = cursor.getColumnIndex("container_image");
		int columnIsEnabled = cursor.getColumnIndex("is_enabled");

		// read all containers from the cursor
		while (cursor.moveToNext()) {
			Container container = new Container();
			container.setContainerCode(cursor.getString(columnContainerTypeCode));
			container.setContainerImage(cursor.getString(columnContainerImage));
			container.setContainerNoOfPartition(cursor.getInt(columnNumberOfPartition));
			container.setContainerVolumeUnitCode(cursor.getString(columnVolumeUnitCode));
			container.setContainerVolume(cursor.getFloat(columnContainerVolume));
			container.setIsEnabled(cursor.getInt(columnIsEnabled));
			containers.add(container);
		}

		return containers;
	}

	/**
	 * Follows the same pattern as readContainers for the five user columns. The flags are read as
	 * ints, so a stored 1 or 0 passes straight to the int setters.
	 */
	private static ArrayList<UserContainer> readUserContainers(Cursor cursor) {

		ArrayList<UserContainer> containers = new ArrayList<UserContainer>();
		int columnUserContainerTypeCode = cursor.getColumnIndex("container_type_code");
		int columnContainerVolume = cursor.getColumnIndex("container_volume");
		int columnVolumeUnitCode = cursor.getColumnIndex("volume_unit_code");
		int columnIsVolumeChanged = cursor.getColumnIndex("is_volume_change");
		int columnIsPrimary = cursor.getColumnIndex("is_primary");

		while (cursor.moveToNext()) {
			UserContainer container = new UserContainer();
			container.setContainerCode(cursor.getString(columnUserContainerTypeCode));
			container.setContainerVolume(cursor.getFloat(columnContainerVolume));
			container.setContainerVolumeUnit(cursor.getString(columnVolumeUnitCode));
			container.setVolumeChanged(cursor.getInt(columnIsVolumeChanged));
			container.setPrimary(cursor.getInt(columnIsPrimary));
			containers.add(container);
		}
		return containers;
	}

	/**
	 * Looks up the partition count for a type code in master_container, using the caller's open db
	 * and closing only its cursor. The filter is on type code alone, not unit, so when several
	 * rows match, moveToFirst takes whichever row SQLite returns first. With millilitre seeding,
	 * container_glass gives 1 and container_bottle gives 3; an unknown code gives 0.
	 */
	public static int getContainerPartitionNumber(SQLiteDatabase db,
			String containerCode) {

		Cursor cursor =  null;
		int containerPartitionNumber = 0;
		try {
			// The code is bound as a query argument rather than concatenated into the SQL, so the
			// value is matched literally.
			String selection = "container_type_code" + " = ?";

			String[] selectionArgs = { containerCode };

			cursor = db.query("master_container",
					new String[] { "container_no_of_partition"},
					selection, selectionArgs, null, null, null);
			if (DbUtils.hasRows(cursor)) {
				cursor.moveToFirst();
				// Index 0 is container_no_of_partition, the only projected column.
				containerPartitionNumber = cursor.getInt(0);

			}
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1052", 
					"could not get Container Partiton Number", ex);
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return containerPartitionNumber;
	}
	
	/**
	 * Changes only container_volume, matching rows by type code and the given unit; the other
	 * columns keep their values. A null or empty list does nothing. Updates that match no row are
	 * not checked, so an unknown code is skipped quietly. If two entries share a code, the later
	 * entry's volume is the one left stored.
	 */
	private static void updateUserContainerVolumes(
			ArrayList<UserContainer> userContainers, String unitCode,
			SQLiteDatabase db) {
		int count = userContainers != null ? userContainers.size() : 0;
		if (count > 0) {
			try {
				for (UserContainer container : userContainers) {
					if (container != null) {
						ContentValues contentVal = new ContentValues();

						contentVal
								.put("container_volume",
										container.getContainerVolume());

						// update the volume for the given container code and unit
						db.update("user_container",
								contentVal,
								"container_type_code  = ? AND volume_unit_code = ?",
								new String[] {
										container.getContainerCode(), unitCode });

					}
				}

			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1062", 
						"Error in Update User Container", ex);
			}
		}
	}
	
	// Container Master
	public static void deleteMasterContainers(SQLiteDatabase db) {

		// delete all existing data
		try {
			// Clears master_container; until it is reseeded, getContainerPartitionNumber returns 0
			// for every code.
			db.delete("master_container", null, null);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1090", 
					"Error in delete Master Container", ex);
		}
	}
	
	/**
	 * Saves the user's primary and secondary container choice in one transaction on a connection
	 * it opens and closes itself. The volumes arrive as strings; a value Float.valueOf cannot
	 * parse, such as "abc", makes the whole save fail with 1105. setTransactionSuccessful is
	 * reached only when every row update succeeds, so on failure endTransaction in finally closes
	 * a transaction that was never marked successful.
	 */
	public static void saveContainerSelection(String primaryContainerCode,
			String emptyWaterTargetPrimary,
			String secondaryContainerCode,
			String emptyWaterTargetSecondary) {
		Context context = SessionHelper.getContext();
		SQLiteDatabase db = null;
		DatabaseManager dbm = null;
		try {
			dbm = new DatabaseManager(context);
			db = DbUtils.openWritableDatabase(dbm);

			DbUtils.beginTransaction(db);

			saveContainerSelectionRows(primaryContainerCode,
					emptyWaterTargetPrimary, secondaryContainerCode,
					emptyWaterTargetSecondary, db);

			DbUtils.setTransactionSuccessful(db);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1105", 
					"could not process Container Selection Saved Data ", ex);
		} finally {
			DbUtils.endTransaction(db);
			dbm.close();
		}

	}
	
	/**
	 * Builds the two user containers with fixed ids 1 (primary) and 2 (secondary), both with the
	 * volume-changed flag false. It then updates those rows and replaces the session list only if
	 * the updates succeed. Any failure is rethrown as ApiException 1104, and the caught exception
	 * is not passed on.
	 */
	private static void saveContainerSelectionRows(
			String primaryContainerCode, String emptyWaterTargetPrimary,
			String secondaryContainerCode, String emptyWaterTargetSecondary,
			SQLiteDatabase db) {

		try {
			// The WHERE filter uses the unit stored in user settings, while the rows written carry
			// the session unit; when the two differ, no row matches and the update fails, so the
			// session list is left as it is.
			String unitCode = UserSettingsDao.getWaterVolumeUnit(db);

			ArrayList<UserContainer> containers = new ArrayList<UserContainer>();
			UserContainer primaryContainer = new UserContainer();
			String containerUnit = SessionHelper.getWaterVolumeUnit();

			primaryContainer.setContainerId(1);
			primaryContainer.setContainerCode(primaryContainerCode);
			// For example, "500" becomes 500.0f. Both strings are parsed before any row is
			// updated, so a bad secondary value also leaves the primary row untouched.
			primaryContainer.setContainerVolume(Float.valueOf(emptyWaterTargetPrimary));
			primaryContainer.setContainerVolumeUnit(containerUnit);
			primaryContainer.setPrimary(true);
			primaryContainer.setVolumeChanged(false);
			containers.add(primaryContainer);

			UserContainer secondaryContainer = new UserContainer();
			secondaryContainer.setContainerId(2);
			secondaryContainer.setContainerCode(secondaryContainerCode);
			secondaryContainer.setContainerVolume(Float.valueOf(emptyWaterTargetSecondary));
			secondaryContainer.setContainerVolumeUnit(containerUnit);
			secondaryContainer.setPrimary(false);
			secondaryContainer.setVolumeChanged(false);
			containers.add(secondaryContainer);

			// The primary row is updated before the secondary; if the secondary matches no row,
			// the primary change has already been written within the caller's transaction.
			updateUserContainerRows(containers, unitCode, db);
			SessionHelper.replaceContainers(containers);

		} catch (Exception ex) {
			throw new ApiException("1104", 
					"Error in saveContainerSelectionSavedData");
		}
	
	}
	
	/**
	 * Overwrites all five columns of each row selected by id and unit, and throws 1055 when a row
	 * is not matched. That inner exception is caught by the surrounding catch and reported again
	 * as 1055 through ErrorHandler. A null list or null entries are skipped.
	 */
	private static void updateUserContainerRows(
			ArrayList<UserContainer> userContainers, String unitCode,
			SQLiteDatabase db) {

		if (userContainers != null) {
			try {
				for (UserContainer userContainer : userContainers) {
					if (userContainer != null) {
						ContentValues contentVal = new ContentValues();

						contentVal.put(
								"container_type_code",
								userContainer.getContainerCode());
						contentVal
								.put("container_volume",
										userContainer.getContainerVolume());
						contentVal.put("volume_unit_code",
								userContainer.getContainerVolumeUnit());
						contentVal.put(
								"is_volume_change",
								AppUtils.booleanToInt(userContainer
										.isVolumeChanged()));
						contentVal.put("is_primary",
								AppUtils.booleanToInt(userContainer
										.isPrimary()));

						// The id is concatenated into the SQL text while the unit is bound; rows
						// whose volume_unit_code differs from the stored unit setting are left
						// untouched, and an update that matches no row fails.
						String where = "id = "
								+ userContainer.getContainerId()
								+ " AND volume_unit_code  = ?";

						if (db.update("user_container",
								contentVal, where, new String[] { unitCode }) == 0) {
							throw new ApiException("1055", "No User Container row matched");
						}
					}
				}
			} catch (Exception ex) {
				throw ErrorHandler.logAndThrow("1055", 
						"Error in Update User Container", ex);
			}
		}
	}
	
	/**
	 * Public entry point for volume edits. It wraps updateUserContainerVolumes in a transaction on
	 * a connection it opens and closes itself. Unlike saveContainerSelection, it leaves the
	 * session list unchanged.
	 */
	public static void updateUserContainers(ArrayList<UserContainer> containers,
			String unitCode) {
		Context context = SessionHelper.getContext();
		SQLiteDatabase db = null;
		DatabaseManager dbm = null;
		try {
			dbm = new DatabaseManager(context);
			db = DbUtils.openWritableDatabase(dbm);
			DbUtils.beginTransaction(db);
			updateUserContainerVolumes(containers, unitCode, db);
			DbUtils.setTransactionSuccessful(db);
		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1061", 
					"could not Update User Container", ex);
		} finally {
			DbUtils.endTransaction(db);
			dbm.close();
		}

	}
	
	/**
	 * Combines today's and yesterday's water targets with the partition counts of the session's
	 * selected and unselected containers. A target of -1 for today becomes 0, while yesterday's
	 * value is passed on as returned. Both containers come from SessionHelper, so the session list
	 * must hold them before this call; a null one fails on getContainerCode and is reported as
	 * 1111.
	 */
	public static WaterTargetAndContainerDetails getContainerAndWaterTarget(
			long currentDateId, long previousDateId) {
		Context context = SessionHelper.getContext();
		DatabaseManager dbm = null;
		try {
			dbm = new DatabaseManager(context);
			SQLiteDatabase db = DbUtils.openReadableDatabase(dbm);

			float todayWaterTarget = WaterTargetRepository
					.querySingleTarget(currentDateId, db);

			if (todayWaterTarget == -1) {
				todayWaterTarget = 0;
			}

			float yesterdayWaterTarget = WaterTargetRepository.querySingleTarget(previousDateId, db);

			UserContainer userContainerPrimary = SessionHelper.findSelectedContainer();
			UserContainer userContainerSecondary = SessionHelper.findUnselectedContainer();

			// primaryContainerCode and secondaryContainerCode hold partition counts read from
			// master_container, such as 3 for a bottle, which is why they feed the partition
			// setters below.
			int primaryContainerCode = getContainerPartitionNumber(db, userContainerPrimary.getContainerCode());
			int secondaryContainerCode = getContainerPartitionNumber(db, userContainerSecondary.getContainerCode());

			WaterTargetAndContainerDetails waterTargetAndContDetails = new WaterTargetAndContainerDetails();

			waterTargetAndContDetails.setTempPrimaryConatinerNumberOfPartition(primaryContainerCode);
			waterTargetAndContDetails.setTempSecondaryContainerNumberOfPartition(secondaryContainerCode);
			waterTargetAndContDetails.setTodayWaterTarget(todayWaterTarget);
			waterTargetAndContDetails.setYesterdayWaterTarget(yesterdayWaterTarget);
			return waterTargetAndContDetails;

		} catch (Exception ex) {
			throw ErrorHandler.logAndThrow("1111", 
					"could not get Container And Water Target", ex);
		} finally {
			// Only the connection is closed here; getContainerPartitionNumber closes its own
			// cursors.
			dbm.close();
		}

	}



}
