package com.zaldalin.waterapp.response;

import java.util.ArrayList;

/**
 * The server's answer to the tip list request.
 */
public class TipListResponseList {
    private final ArrayList<TipListResponse> data;

    public TipListResponseList(ArrayList<TipListResponse> data) {
        this.data = data;
    }

    /**
     * Returns the held list itself, so callers' changes show here.
     */
    public ArrayList<TipListResponse> getData() {
        return data;
    }
}
