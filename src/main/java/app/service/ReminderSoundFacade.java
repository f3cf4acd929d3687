/*
 * Returns the reminder sound types exactly as MasterDataSeeder loads them, with nothing added or
 * changed.
 */
package app.service;

import app.data.store.MasterDataSeeder;

import com.zaldalin.waterapp.model.ReminderSoundTypeMaster;

import java.util.ArrayList;

public class ReminderSoundFacade {

    public static ArrayList<ReminderSoundTypeMaster> getReminderSoundTypes() {
        return MasterDataSeeder.loadReminderSoundTypes();
    }
}
