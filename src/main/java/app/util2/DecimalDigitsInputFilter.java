/*
 * Restricts an EditText to a decimal number with a bounded count of digits before and after the
 * point. Android calls filter with each proposed edit; the method rebuilds the text as it would
 * look after the edit and accepts it only if the whole result fits one of two patterns.
 */
package app.util2;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This used to limit decimal digit limit in edit text
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private Pattern integerPattern = null;
    private Pattern decimalPattern = null;
    private Matcher integerMatcher = null;
    private Matcher decimalMatcher = null;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        String integerRegExp = "^\\d{0," + digitsBeforeZero + "}";
        // With limits 3 and 2 the patterns are ^\d{0,3} and ^\d{0,3}(\.)\d{0,2}: "12.", "12.34"
        // and "" pass, while "1234" and "1.234" fail.
        String decimalRegExp = integerRegExp + "(\\.)\\d{0," + digitsAfterZero + "}";
        integerPattern = Pattern.compile(integerRegExp);
        decimalPattern = Pattern.compile(decimalRegExp);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inputText = dest.toString();
        // Splices the replacement source[start,end) into dest[dstart,dend), covering typing,
        // pasting and deleting alike.
        String newText = inputText.substring(0, dstart) + source.subSequence(start, end) + inputText.substring(dend);

        integerMatcher = integerPattern.matcher(newText);
        decimalMatcher = decimalPattern.matcher(newText);

        // matches() needs the whole text to fit, so a single stray character rejects the edit;
        // returning "" drops it, and null keeps the source unchanged.
        if (!(integerMatcher.matches() || decimalMatcher.matches())) {
            return "";
        }
        return null;
    }
}
