package com.example.game2048;

import android.text.InputFilter;
import android.text.Spanned;

//  Lets an edit through only if the text it leaves is a number from min to max.
public class InputFilterMinMaxNumber implements InputFilter {

    private int min, max;

    public InputFilterMinMaxNumber(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int number = Integer.parseInt(result);
            if (number >= min && number <= max) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            //  Not a number: rejected below.
        }
        return "";
    }
}
