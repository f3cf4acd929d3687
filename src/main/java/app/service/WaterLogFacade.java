package app.service;

import app.data.store.WaterLogDao;

import com.zaldalin.waterapp.model.UserWaterLog;

import java.util.ArrayList;

/**
 * Forwards unchanged to WaterLogDao.
 */
public class WaterLogFacade {

    /**
     * The consumption date and the target date are separate values, and both are stored.
     */
    public static void addWaterLog(long consumptionDate, float quantity, String unit, String containerCode, long targetDate) {
        WaterLogDao.insertWaterLog(consumptionDate, quantity, unit, containerCode, targetDate);
    }

    public static ArrayList<UserWaterLog> getWaterLogsBetween(long fromDate, long toDate) {
        return WaterLogDao.getWaterLogs(fromDate, toDate);
    }

    /** Undo: removes the newest log of the day so many days ago and returns its amount. */
    public static float deleteLastWaterLog(int days) {
        return WaterLogDao.deleteLastWaterLog(days);
    }
}
