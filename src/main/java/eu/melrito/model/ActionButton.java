/*
 * Describes one action button built from a positional JSON array and maps its numeric type and
 * state to an icon and a border colour.
 */
package eu.melrito.model;

import android.graphics.Color;

import cz.solledor.nil.util.Formater;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class ActionButton {
	public int id;
	public int type;
	public String name;
	public int state;	
	public int color;

	/**
	 * Reads fields by position: 0 id, 1 type, 2 name, 3 colour passed through Formater.toRGBColor,
	 * 4 state.
	 */
	public ActionButton(JSONArray data) 
	{
		
		this.id = data.getInt(0);
		this.type = data.getInt(1);
		this.name = data.getString(2);
		this.color = Formater.toRGBColor(data.getInt(3));
		this.state = data.getInt(4);
	}
	
	public int getBackgroundColor()
	{
		return color;
	}
	
	public int getBorderColor()
	{
		// Any state outside 0 to 9 falls through to transparent, the same result as state 0.
		switch(state)
		{
			case 0:
				return Color.TRANSPARENT;
			case 1:
			case 2:
				return Color.GRAY;
			case 3:
			case 5:
			case 8:
				return Color.GREEN;
			case 4:
			case 7:
			case 9:
				return Color.RED;
			case 6:
				return Color.BLUE;
		}
		return Color.TRANSPARENT;
	}
	
	public int getIcon()
	{
		switch(type)
		{
			case 1:
				return R.drawable.action_button_sms;
			case 3:
				return R.drawable.action_button_gprs;
			case 6:
				return R.drawable.action_button_notice;
				
			default:
				return R.drawable.action_button;
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	

	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * True for states 2 and 5, which draw a grey border and a green border respectively.
	 */
	public boolean showProgress() {
		return (state == 2 || state == 5);
	}
}
