package br.com.ralvofen.picturesprotectorlimited.component;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit field that takes unsigned digits only, from the keyboard or the input method.
 */
public class NumericEditText extends EditText {

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }
}
