package app.error;

import com.zaldalin.waterapp.response.TipListResponse;

import java.util.ArrayList;

/**
 * A server answer with a special status that still carries a tip list.
 */
public class SpecialStatusException extends ApiException {
    /**
     * Built by TipRepository, this is always a list, possibly empty, never null.
     */
    private final ArrayList<TipListResponse> description;

    public SpecialStatusException(String code, String message, ArrayList<TipListResponse> description) {
        super(code, message);
        this.description = description;
    }

    /** The tip list that the answer carries. */
    public ArrayList<TipListResponse> getDescription() {
        return description;
    }
}
