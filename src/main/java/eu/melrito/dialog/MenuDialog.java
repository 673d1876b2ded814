/*
 * Shows a menu of items through MenuAdapter in a dialog with no title, at most 450 dp wide. The
 * adapter receives the dialog itself, from which getDialogId and getListener expose the id and the
 * callback. A static lastId stops the same menu id from opening twice at once: show records the
 * id, and onDismiss resets it to -1.
 */
package eu.melrito.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.widget.MenuAdapter;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;

import nv.logistic.R;

public class MenuDialog extends BaseDialog
{
	/**
	 * Shared by all instances, with -1 meaning no menu is showing. Only one value is kept, so
	 * showing a menu with another id replaces it, and dismissing either menu clears it.
	 */
	public static int lastId = -1;
	
	/**
	 * The menu entries taken from the arguments in onCreate and handed to MenuAdapter.
	 */
	public ArrayList items;
	public int dialogId;
	
	public static MenuDialog newInstance(int id, ArrayList items, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		bundle.putInt("id", id);
		bundle.putParcelableArrayList("list", items);
		MenuDialog dialog = new MenuDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public int getDialogId()
	{
		return this.dialogId;
	}
	
	public OnButtonClickListener getListener()
	{
		return this.listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		this.items = (ArrayList) bundle.getSerializable("list");
		this.dialogId = bundle.getInt("id");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView list = (ListView) inflater.inflate(R.layout.dialog_menu, container, false);
		
		// The no-title feature is requested while the view is still being built, before it is
		// attached to the dialog window.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		list.setAdapter(new MenuAdapter(this, this.items));
		
		return list;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Cleared before the dismissal goes through, so the next show call for this id succeeds.
		MenuDialog.lastId = -1;
		super.onDismiss(dialog);	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
		// Uses y in landscape and x otherwise, so the width is the display's portrait width. A
		// 1920x1080 landscape screen gives 1080, the same value as 1080x1920 in portrait.
		int width = ScreenUtil.isLandScape(this.getActivity()) ?
					ScreenUtil.getDisplaySize(this.getActivity()).y :
					ScreenUtil.getDisplaySize(this.getActivity()).x;
		
		// Caps the width at 450 dp. At density 3, 1080 px is 360 dp and stays as it is. At density
		// 2 it is 540 dp, so the width becomes 900 px.
		if (ScreenUtil.pxToDp(this.getActivity(), width) > 450)
			width = (int) ScreenUtil.dpToPx(this.getActivity(), 450.0);
		
		params.width = width;
		this.getDialog().getWindow().setAttributes(params);
	}
	
	@Override
	public void show(FragmentManager fragmentManager, String tag)
	{
		// A show call for the id already on screen is ignored until onDismiss clears lastId. The
		// id is read here, as onCreate has not run yet.
		this.dialogId = this.getArguments().getInt("id");
		if (this.dialogId != MenuDialog.lastId)
		{
			MenuDialog.lastId = this.dialogId;
			super.show(fragmentManager, tag);
		}
	}
}
