/*
 * Android checkbox that also holds a string value of its own, read and written through its
 * accessors and null until set.
 */
package cz.solledor.nil.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
	public String value;

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
