package eu.melrito.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import eu.melrito.util.MenuUtil;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;

/**
 * A group of menu items containing a title and items.
 * 
 */
public class MenuItemGroup implements Parcelable {

	public final String title;
	public final ArrayList<MenuItem> items; // list of menu item

	public ArrayList rows;

	public MenuItemGroup() {
		title = "";
		items = new ArrayList<MenuItem>();
	}

	public MenuItemGroup(String title) {
		this.title = title;
		items = new ArrayList<MenuItem>();
	}

	public void addItem(MenuItem item) {
		items.add(item);
	}

	/**
	 * The returned width is in pixels. In landscape the display's y extent is used as the width.
	 */
	public final int getMaxTextWidth(Context context) {
		int screenWidth;
		if (ScreenUtil.isLandScape(context)) {
			screenWidth = ScreenUtil.getDisplaySize(context).y;
		} else {
			screenWidth = ScreenUtil.getDisplaySize(context).x;
		}

		double SCREEN_MAX_WIDTH = 450;
		// The comparison is made in dp, and the cap is 450 dp converted to pixels.
		if (ScreenUtil.pxToDp(context, screenWidth) > SCREEN_MAX_WIDTH) {
			screenWidth = (int) ScreenUtil.dpToPx(context, SCREEN_MAX_WIDTH);
		}

		// Each simple row holds two items, so a cell gets half of the width. 68dp is then reserved
		// for the icon and padding.
		int ROW_WIDTH = screenWidth / 2;

		return ROW_WIDTH - (int) ScreenUtil.dpToPx(context, 68.0);
	}

	public ArrayList getRows(Context context) {
		// Rows are built lazily and cached. They are not rebuilt after later addItem calls or
		// orientation changes.
		if (rows == null) {
			initRows(context);
		}
		return rows;
	}

	/**
	 * Items are rearranged to show duplex and wide items
	 */
	public final void initRows(Context context) {
		rows = new ArrayList();
		TextView measureTV = new TextView(context); // to measure the text which can fit in the grid item.
		measureTV.setTextSize(14);
		ArrayList<MenuItem> itemSimple = new ArrayList<MenuItem>();
		ArrayList<MenuItem> itemWide = new ArrayList<MenuItem>();

		// Items that require double size or whose text is too long go to the
		// wide list; they are placed one per row at the end of the group.
		for (MenuItem item : items) {
			if (item.isDubleSize() || MenuUtil.getTextWidth(item.getTitle(), measureTV) > getMaxTextWidth(context)) {
				itemWide.add(item);
			} else {
				itemSimple.add(item);
			}
		}

		// take the last simple item out if there is an odd number of them; it gets its own row.
		MenuItem lastItem = null;
		// For example, five simple items leave four to be paired into two rows, and the fifth gets
		// a row of its own.
		if (itemSimple.size() % 2 != 0) {
			lastItem = itemSimple.remove(itemSimple.size() - 1);
		}

		// add label to the list
		ArrayList row;
		row = new ArrayList<MenuItem>();
		// The first row is always a header MenuItem holding the group title.
		row.add(new MenuItem(title));
		rows.add(row);

		row = new ArrayList<MenuItem>();
		int count = itemSimple.size();
		int index = 0;
		for (MenuItem item : itemSimple) {
			row.add(item);
			// A row is closed after every second item (odd index). The count check also closes a
			// trailing single, which cannot occur here because the list length is now even.
			if (index % 2 != 0 || count == index + 1) { // add new row
				rows.add(row);
				row = new ArrayList<MenuItem>();
			}
			index++;
		}

		if (lastItem != null) { // add the lastItem as a whole
			row = new ArrayList<MenuItem>();
			row.add(lastItem);
			rows.add(row);
		}

		for (MenuItem item : itemWide) { // add wide items as a row of one item.
			row = new ArrayList<MenuItem>();
			row.add(item);
			rows.add(row);
		}
	}

	public int size() {
		return items.size();
	}

	@Override
	public String toString() {
		return "MenuItemGroup{" + "title='" + title + '\'' + ", items=" + items + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		// rows is not parceled. After unparceling it is null and gets rebuilt on the next getRows
		// call.
		dest.writeList(this.items);
	}

	public MenuItemGroup(Parcel parcelIn) {
		this.title = parcelIn.readString();
		this.items = parcelIn.readArrayList(MenuItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<MenuItemGroup> CREATOR = new Parcelable.Creator<MenuItemGroup>() {
		public MenuItemGroup createFromParcel(Parcel in) {
			return new MenuItemGroup(in);
		}

		public MenuItemGroup[] newArray(int size) {
			return new MenuItemGroup[size];
		}
	};

}
