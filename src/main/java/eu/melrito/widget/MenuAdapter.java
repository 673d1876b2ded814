/*
 * Flattens menu groups into display rows for a menu dialog and renders each row from its list of
 * MenuItems. A row holds one or two items. A single header item becomes a group title or an empty
 * spacer, a single ordinary item becomes one tappable row, and a pair becomes a double row with
 * two buttons. Each tap passes the item's tag as an Integer, together with the dialog's id and the
 * dialog itself, to the dialog's current OnButtonClickListener, if there is one. Rows are built
 * once in the constructor, so later changes to the groups do not show up.
 */
package eu.melrito.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.dialog.MenuDialog;
import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;

import nv.logistic.R;

public class MenuAdapter extends BaseAdapter {

    public Context context;
    /**
     * Flat list of rows from all groups in order; each element is an ArrayList of MenuItems.
     */
    public ArrayList rows;
    public MenuDialog menuDialog;

    public MenuAdapter(MenuDialog menuDialog, ArrayList dataGroups) {
        this.menuDialog = menuDialog;
        // The dialog must already have an activity, since its context inflates every row.
        this.context = menuDialog.getActivity();

        rows = new ArrayList();
        for (Object dataGroup : dataGroups) {
            MenuItemGroup group = (MenuItemGroup) dataGroup;
            // Rows of each group are appended in group order, keeping positions contiguous per
            // group.
            rows.addAll(group.getRows(menuDialog.getActivity()));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ArrayList getItem(int position) {
        return (ArrayList) rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row starts its group when it is at position 0 or the row before it begins with a header
     * item. For example, [header, item, item] gives true for positions 0 and 1 and false for 2.
     */
    public final boolean isFirstRowInGroup(int position) {
        if (position > 0) {
            MenuItem menuItem = (MenuItem) getItem(position - 1).get(0);
            return menuItem.isHeader();
        }

        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh layout is inflated on every call, chosen by the row's size and whether its item
        // is a header.
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList row = getItem(position);
        if (row.size() == 1) {
            MenuItem menuItem = (MenuItem) row.get(0);
            if (menuItem.isHeader()) {
                // A header with an empty title gets the empty-group layout instead of a titled
                // one.
                if (menuItem.getTitle().isEmpty()) {
                    view = inflater.inflate(R.layout.menu_component_empty_group, parent, false);
                } else {
                    view = inflater.inflate(R.layout.menu_component_group, parent, false);
                    view.setVisibility(View.VISIBLE);

                    TextView textView = (TextView) view.findViewById(R.id.title);
                    textView.setText(menuItem.getTitle());
                }
            } else {
                view = inflater.inflate(R.layout.menu_component_item, parent, false);

                ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                imageView.setImageResource(menuItem.getIconResId());

                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setText(menuItem.getTitle());

                // rows following another row of the same group overlap slightly
                if (!isFirstRowInGroup(position)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The top margin is minus 2.5 dp converted to pixels and rounded, e.g. a
                    // converted 7.5 px rounds to 8, giving a margin of -8 px.
                    params.setMargins(0, -(int) Math.round(ScreenUtil.dpToPx(context, 2.5)), 0, 0);
                    (view.findViewById(R.id.menu_row)).setLayoutParams(params);
                }

                // The tag carries the item's id and is read back as an Integer on click, so getTag
                // must yield an Integer.
                view.setTag(menuItem.getTag());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is fetched at click time, so a listener set after the view
                        // was built is still reached.
                        BaseDialog.OnButtonClickListener listener = menuDialog.getListener();
                        if (listener != null) {
                            listener.dialogOnBtnClickListener(menuDialog.getDialogId(), menuDialog, (Integer) v.getTag());
                        }
                    }
                });
            }

        } else {
            // Only the first two items of the row are read.
            view = inflater.inflate(R.layout.menu_component_double_item, parent, false);
            MenuItem menuItem1 = (MenuItem) row.get(0);

            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageResource(menuItem1.getIconResId());

            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(menuItem1.getTitle());

            View btn1 = view.findViewById(R.id.menu_btn1);
            btn1.setTag(menuItem1.getTag());
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.OnButtonClickListener listener = menuDialog.getListener();
                    if (listener != null) {
                        listener.dialogOnBtnClickListener(menuDialog.getDialogId(), menuDialog, (Integer) v.getTag());
                    }
                }
            });

            MenuItem menuItem2 = (MenuItem) row.get(1);

            ImageView imageView2 = (ImageView) view.findViewById(R.id.icon2);
            imageView2.setImageResource(menuItem2.getIconResId());

            TextView textView2 = (TextView) view.findViewById(R.id.title2);
            textView2.setText(menuItem2.getTitle());

            View btn2 = view.findViewById(R.id.menu_btn2);
            btn2.setTag(menuItem2.getTag());

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.OnButtonClickListener listener = menuDialog.getListener();
                    if (listener != null) {
                        listener.dialogOnBtnClickListener(menuDialog.getDialogId(), menuDialog, (Integer) v.getTag());
                    }
                }
            });

            // Same overlap rule as for single item rows.
            if (!isFirstRowInGroup(position)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, -(int) Math.round(ScreenUtil.dpToPx(context, 2.5)), 0, 0);
                (view.findViewById(R.id.menu_row)).setLayoutParams(params);
            }
        }

        return view;
    }
}
