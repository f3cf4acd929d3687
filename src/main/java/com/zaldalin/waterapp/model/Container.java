/*
 * Holds one container definition as plain mutable state: a code, an image string, a partition
 * count, a volume with its unit code, and an enabled flag. Each getter returns its field exactly
 * as last set, and nothing is checked or derived. Until a setter runs, the strings are null and
 * the numbers are zero.
 */
package com.zaldalin.waterapp.model;

public class Container {
    private String containerCode;

    private String containerImage;

    private int containerNoOfPartition;

    private float containerVolume;

    private String containerVolumeUnitCode;

    /**
     * Kept as an int rather than a boolean, and no range is checked, so any int value can be
     * stored and read back.
     */
    private int isEnabled;


    public String getContainerCode() {
        return containerCode;
    }

    public String getContainerImage() {
        return containerImage;
    }

    public int getContainerNoOfPartition() {
        return containerNoOfPartition;
    }

    public float getContainerVolume() {
        return containerVolume;
    }

    public String getContainerVolumeUnitCode() {
        return containerVolumeUnitCode;
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    public void setContainerCode(String containerCode) {
        this.containerCode = containerCode;
    }

    public void setContainerImage(String containerImage) {
        this.containerImage = containerImage;
    }

    public void setContainerNoOfPartition(int containerNoOfPartition) {
        this.containerNoOfPartition = containerNoOfPartition;
    }

    public void setContainerVolume(float containerVolume) {
        this.containerVolume = containerVolume;
    }

    public void setContainerVolumeUnitCode(String containerVolumeUnitCode) {
        this.containerVolumeUnitCode = containerVolumeUnitCode;
    }

    public void setIsEnabled(int isEnabled) {
        this.isEnabled = isEnabled;
    }
}
