/*
 * Wraps a single container code string, which stays null until setContainerCode is called.
 */
package com.zaldalin.waterapp.model;

public class ContainerType {

    private String containerCode;

    public String getContainerCode() {
        return containerCode;
    }

    public void setContainerCode(String containerCode) {
        this.containerCode = containerCode;
    }
}
