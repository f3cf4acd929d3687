/*
 * Records one water intake entry: a consumption date, a separate target date, the displayed amount
 * with its unit, the container code used, and an id. All values are stored as given, with no link
 * checked between the two dates or between the amount and its unit.
 */
package com.zaldalin.waterapp.model;

public class UserWaterLog {

    /**
     * Package-private, unlike the other fields, so code in the same package can set it without
     * calling setId.
     */
    int id;

    private long waterConsumptionDate;

    /**
     * Starts as an empty string, while containerCode starts as null.
     */
    private String quantityUnit = "";
    private String containerCode;

    private float waterConsumptionDisplay;


    private long waterTargetDate;

    public String getContainerCode() {
        return containerCode;
    }

    public int getId() {
        return id;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public long getWaterConsumptionDate() {
        return waterConsumptionDate;
    }

    public float getWaterConsumptionDisplay() {
        return waterConsumptionDisplay;
    }

    public long getWaterTargetDate() {
        return waterTargetDate;
    }

    public void setContainerCode(String containerCode) {
        this.containerCode = containerCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public void setWaterConsumptionDate(long waterConsumptionDate) {
        this.waterConsumptionDate = waterConsumptionDate;
    }

    public void setWaterConsumptionDisplay(float waterConsumptionDisplay) {
        this.waterConsumptionDisplay = waterConsumptionDisplay;
    }

    public void setWaterTargetDate(long waterTargetDate) {
        this.waterTargetDate = waterTargetDate;
    }
}
