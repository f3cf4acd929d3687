/*
 * Describes one user-owned container: an id, a container code, a partition count, a volume with
 * its unit, and primary and volume-changed flags. Each flag has both a boolean setter and an int
 * setter, so values stored as integers can be passed straight in.
 */
package com.zaldalin.waterapp.model;

public class UserContainer {

    /**
     * These boolean getters sit above the fields they read. They return whatever the last boolean
     * or int setter stored, and false by default.
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isVolumeChanged() {
        return isVolumeChanged;
    }

    private int containerId;

    private String containerCode;

    private int noOfPartition;

    private float containerVolume;

    private String containerVolumeUnit;

    private boolean isPrimary;

    private boolean isVolumeChanged;


    public String getContainerCode() {
        return containerCode;
    }

    public int getContainerId() {
        return containerId;
    }

    public float getContainerVolume() {
        return containerVolume;
    }

    public String getContainerVolumeUnit() {
        return containerVolumeUnit;
    }

    public int getNoOfPartition() {
        return noOfPartition;
    }

    public void setContainerCode(String containerCode) {
        this.containerCode = containerCode;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setContainerVolume(float containerVolume) {
        this.containerVolume = containerVolume;
    }

    public void setContainerVolumeUnit(String containerVolumeUnit) {
        this.containerVolumeUnit = containerVolumeUnit;
    }

    public void setNoOfPartition(int noOfPartition) {
        this.noOfPartition = noOfPartition;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public void setVolumeChanged(boolean volumeChanged) {
        isVolumeChanged = volumeChanged;
    }
    /**
     * Only 1 maps to true; 0, 2 or -1 all give false. setVolumeChanged(int) below follows the same
     * rule.
     */
    public void setPrimary(int primary) {
        isPrimary = primary==1?true:false;
    }
    public void setVolumeChanged(int volumeChanged) {
        isVolumeChanged = volumeChanged==1?true:false;
    }
}
