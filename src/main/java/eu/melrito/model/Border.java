/*
 * Models a border crossing with a type, a Position, coordinates and from and to labels, and passes
 * it around as a Parcelable. It also renders a list of crossings into a trip table: addBorder
 * inflates one table row per border and inserts the rows one after another at a computed index, so
 * they appear in list order among the table's existing rows.
 */
package eu.melrito.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;

import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;

import java.util.ArrayList;

import nv.logistic.R;

public class Border implements Parcelable{

	public Integer type;
	public Position position = new Position();
	public Double lat;
	public Double lng;
	public String from;
	public String to;		

	public Border() {

	}
	
	public Border(Parcel in){
		type = in.readInt();
		position = in.readParcelable(Position.class.getClassLoader());
		lat = in.readDouble();
		lng = in.readDouble();
		from = in.readString();
		to = in.readString();
	}

	/**
	 * Each row is inserted at index + start + iBorder; for example index 2 and start 3 put the
	 * first border at child 5 and the second at 6. An empty list adds nothing. The view must
	 * contain a LinearLayout with the id triptable.
	 */
	public static void addBorder(ArrayList<Border> borderList, int start, Context context, Unit unit, View view, int index) 
	{	
		if (borderList.size() > 0) 
  		{      		
			ViewGroup tableLayout = (LinearLayout)view.findViewById(R.id.triptable);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			int count = borderList.size();
			
			for (int iBorder = 0; iBorder < count; iBorder++) 
			{		
				TableRow tableRow = (TableRow)inflater.inflate(R.layout.trip_border, null);
				
				Border.BorderViewHolder borderViewHolder = new Border.BorderViewHolder();
				borderViewHolder.icon = (ImageView) tableRow.findViewById(R.id.icon);
				borderViewHolder.time = (TextView) tableRow.findViewById(R.id.time);
				borderViewHolder.position = (TextView) tableRow.findViewById(R.id.position);
				
				tableRow.setTag("dynamic");
				
				Border border = borderList.get(iBorder);
      			
				// The switch unboxes type, so it must not be null; only types 1 and 2 set an icon,
				// and any other type leaves the icon as the layout inflated it.
				switch (border.type) {
					case 1:
						borderViewHolder.icon.setVisibility(View.VISIBLE);
						borderViewHolder.icon.setImageResource(R.drawable.ico_clo_1);
						break;
					case 2:
						borderViewHolder.icon.setVisibility(View.VISIBLE);
						borderViewHolder.icon.setImageResource(R.drawable.ico_clo_2);
						break;
				}
				
				// Formats the crossing time with the app's time format and the unit's timezone
				// setting.
				String time = cz.solledor.nil.util.Formater.time(border.position.time, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone);
				
				
				borderViewHolder.time.setText(time);			
				// The text is the position name followed by from, an arrow and to in brackets; the
				// arrow is decoded from an HTML entity.
				borderViewHolder.position.setText(border.position.name + " (" + border.from + " " + Html.fromHtml("&rarr;").toString() + " " + border.to + ")");	
				
				tableLayout.addView(tableRow, index + start + iBorder);
          	}                 
  		}
		
	}
	

	/**
	 * lat and lng are unboxed here, so both must be set.
	 */
	public LatLng getLatLng() {              
       return new LatLng(this.lat, this.lng);              
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order the Parcel constructor reads; type, lat and lng are unboxed when
		// written, so none of them may be null.
		dest.writeInt(type);
		dest.writeParcelable(position,0);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(from);
		dest.writeString(to);		

	}
	
	public static final Parcelable.Creator<Border> CREATOR = new Parcelable.Creator() {  
        public Border createFromParcel(Parcel in) { 
        	return new Border(in);  
        }
        public Border[] newArray(int size) { 
            return new Border[size];
        }  
	}; 
    
	public static class BorderViewHolder 
	{
		public ImageView icon;
		public TextView time;
		public TextView position;
	}
	
}
