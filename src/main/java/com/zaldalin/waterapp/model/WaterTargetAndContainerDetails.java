/*
 * Groups today's and yesterday's water targets with the partition counts of a primary and a
 * secondary container. All four values start at zero.
 */
package com.zaldalin.waterapp.model;

public class WaterTargetAndContainerDetails {
    /**
     * These fields are package-private, so code in the same package can read or change them
     * without going through the accessors.
     */
    float todayWaterTarget = 0.0f, yesterdayWaterTarget = 0.0f;

    int tempPrimaryContainerNumberOfPartition = 0,tempSecondaryContainerNumberOfPartition=0;

    public int getTempPrimaryContainerNumberOfPartition() {
        return tempPrimaryContainerNumberOfPartition;
    }

    public int getTempSecondaryContainerNumberOfPartition() {
        return tempSecondaryContainerNumberOfPartition;
    }

    public float getTodayWaterTarget() {
        return todayWaterTarget;
    }

    public float getYesterdayWaterTarget() {
        return yesterdayWaterTarget;
    }

    /**
     * Writes the field that getTempPrimaryContainerNumberOfPartition reads, even though the two
     * method names are spelled differently.
     */
    public void setTempPrimaryConatinerNumberOfPartition(int tempPrimaryConatinerNumberOfPartition) {
        this.tempPrimaryContainerNumberOfPartition = tempPrimaryConatinerNumberOfPartition;
    }

    public void setTempSecondaryContainerNumberOfPartition(int tempSecondaryContainerNumberOfPartition) {
        this.tempSecondaryContainerNumberOfPartition = tempSecondaryContainerNumberOfPartition;
    }

    public void setTodayWaterTarget(float todayWaterTarget) {
        this.todayWaterTarget = todayWaterTarget;
    }

    public void setYesterdayWaterTarget(float yesterdayWaterTarget) {
        this.yesterdayWaterTarget = yesterdayWaterTarget;
    }
}
