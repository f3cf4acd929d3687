/*
 * Returns the water logs between two times for the given period, straight from WaterLog.
 */
package app.service;

import app.data.store.WaterLog;

import com.zaldalin.waterapp.model.UserWaterLog;

import java.util.ArrayList;

public class WaterLogQueryFacade {

    public static ArrayList<UserWaterLog> getWaterLogs(long start, long end, String period) {
        return WaterLog.getWaterLogs(start, end, period);
    }
}
