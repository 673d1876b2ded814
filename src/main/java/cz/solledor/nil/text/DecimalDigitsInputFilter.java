package cz.solledor.nil.text;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {
    public final int decimalDigits;

    /**
     * Constructor.
     *
     * @param digits maximum decimal digits
     */
    public DecimalDigitsInputFilter(int digits) {
        this.decimalDigits = digits;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPos = -1;
        // find decimal point position
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            // Both '.' and ',' count as the separator, so comma locales are limited the same way;
            // only the first one found is used.
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }
        // A point at index 0 is treated as no point, so input is never limited when the text
        // starts with a separator.
        if (dotPos > 0) {
            // If cursor before decimal point - OK
            if (dend <= dotPos) {
                return null;
            }
            // Reject input if decimal part already has maximum of decimal digits.
            return ((len - dotPos) <= decimalDigits ? null : "");
        }
        return null;
    }
}
