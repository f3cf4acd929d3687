package app;

import com.zaldalin.waterapp.R;

/**
 * Attribute arrays read by position in the custom views.
 */
public final class Styleable {
    public static final int[] CustomContainer = R.styleable.CustomContainer;
}
