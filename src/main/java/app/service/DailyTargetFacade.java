/*
 * Passes daily water-target calls straight to WaterTargetRepository: the single target for a time,
 * the targets between two times, and a change of quantity and unit with its for-all-days flag.
 */
package app.service;

import app.data.store.WaterTargetRepository;

import com.zaldalin.waterapp.model.UserWaterDailyTarget;

import java.util.ArrayList;

public class DailyTargetFacade {

    public static float getDailyTargetQuantity(long time) {
        return WaterTargetRepository.getSingleTarget(time);
    }

    public static ArrayList<UserWaterDailyTarget> getDailyTargets(long startTime, long endTime) {
        return WaterTargetRepository.getTargetsInRange(startTime, endTime);
    }

    public static void saveDailyTarget(int forAllDays, float quantity, String quantityUnit) {
        WaterTargetRepository.changeQuantity(forAllDays, quantity, quantityUnit);
    }
}
