/*
 * Holds one tip's id, name and summary as strings that the constructor sets and no method changes.
 */
package com.zaldalin.waterapp.response;

/**
 * One tip of the server's tip list.
 */
public class TipListResponse {
    private String tipId;
    private String tipName;
    private String tipSummary;

    public TipListResponse(String tipId, String tipName, String tipSummary) {
        this.tipId = tipId;
        this.tipName = tipName;
        this.tipSummary = tipSummary;
    }

    public String getTipId() {
        return tipId;
    }

    public String getTipName() {
        return tipName;
    }

    public String getTipSummary() {
        return tipSummary;
    }
}
