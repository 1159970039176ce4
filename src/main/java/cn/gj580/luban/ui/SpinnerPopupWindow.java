/*
 * A two-level picker popup: a menu list whose chosen entry selects the array of child entries
 * shown in the second list, looked up in childData by menu position. setData must run before the
 * lists are clicked. It fills both lists and stores the selected pair in currentSelect. Clicking a
 * menu only previews its children, keeping the last confirmed pair in
 * backMenuPostion/backChildPostion. A child click commits the pair and reports it through
 * onSelectChange, which subclasses override. dismiss restores the backed-up pair if nothing was
 * committed, and resets the activity window alpha set by setOutSideBackgroudToDark.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

import java.util.HashMap;

import org.gj580.luban.R;

public class SpinnerPopupWindow extends PopupWindow {
	private LayoutInflater inflater;
	private View mView;
	private ListView menuList;
	private String[] menuData;
	private HashMap<Integer, String[]> childData;
	private MenuAdapter menuAdapter;
	private ChildAdapter childAdapter;
	private ListView childList;
	/**
	 * Index 0 is the menu position and index 1 is the child position. A child of -1 means no child
	 * row is highlighted.
	 */
	private int[] currentSelect = new int[2];
	/**
	 * A value of -1 means no menu preview is pending. Otherwise it holds the confirmed pair from
	 * before the preview.
	 */
	int backMenuPostion = -1;
	int backChildPostion = -1;
	private Window outWindow;

	@SuppressLint("InflateParams")
	public SpinnerPopupWindow(Context context) {
		inflater = LayoutInflater.from(context);
		mView = inflater.inflate(getLayout(), null);
		initView();
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(NormalTools.dip2px(context, 300));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow needs a background drawable set for outside touches to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Subclasses may return another layout, which must still contain both list ids used in
	 * initView.
	 */
	protected int getLayout() {
		return R.layout.layout_spinner_popup_window;
	}

	private void initView() {
		menuList = (ListView) mView.findViewById(R.id.popup_menu_list);
		childList = (ListView) mView.findViewById(R.id.popup_child_list);
		menuList.setOnItemClickListener(itemClick);
		childList.setOnItemClickListener(itemClick);
	}

	/**
	 * A null menuData hides the menu list, but childData must be non-null. A missing entry for the
	 * menu position gives a null array, which the child adapter shows as an empty list.
	 */
	public void setData(String[] menuData, HashMap<Integer, String[]> childData, int menuPosition, int childPosition) {
		currentSelect[0] = menuPosition;
		currentSelect[1] = childPosition;
		if (menuData != null) {
			menuList.setVisibility(View.VISIBLE);
			this.menuData = menuData;
			menuAdapter = new MenuAdapter();
			menuList.setAdapter(menuAdapter);
		} else {
			menuList.setVisibility(View.GONE);
		}
		this.childData = childData;
		childAdapter = new ChildAdapter();
		childList.setAdapter(childAdapter);
		childAdapter.setData(childData.get(currentSelect[0]));
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both lists share this listener, so the list's id tells which level was clicked.
			switch (parent.getId()) {
			case R.id.popup_menu_list:
				// Trace: with (2,3) confirmed, tapping menu 5 backs up (2,3) and clears the child.
				// Tapping menu 2 then restores child 3, while tapping menu 4 instead clears it
				// again.
				if (currentSelect[0] != position) {
					// Remember the confirmed selection so it can be restored if no child is picked
					if (backMenuPostion == -1) {
						backMenuPostion = currentSelect[0];
						backChildPostion = currentSelect[1];
						currentSelect[1] = -1;
					} else if (backMenuPostion == position) {
						currentSelect[1] = backChildPostion;
					} else {
						currentSelect[1] = -1;
					}
					currentSelect[0] = position;
					menuAdapter.notifyDataSetChanged();
					childAdapter.setData(childData.get(currentSelect[0]));
					if (currentSelect[1] != -1) {
						childList.setSelection(currentSelect[1]);
					} else {
						// With no child selected, the list scrolls back to its top.
						childList.setSelection(0);
					}
				}
				break;
			case R.id.popup_child_list:
				// During a preview any child click commits, even the same index, and clears the
				// pending backup.
				if (backMenuPostion != -1) {
					currentSelect[1] = position;
					childAdapter.notifyDataSetChanged();
					backMenuPostion = -1;
					if (menuData != null) {
						onSelectChange(currentSelect[0], currentSelect[1], menuData[currentSelect[0]], childData.get(currentSelect[0])[position]);
					} else {
						onSelectChange(currentSelect[0], currentSelect[1], null, childData.get(currentSelect[0])[position]);
					}
				} else {
					// With nothing pending, clicking the already selected child reports nothing.
					if (currentSelect[1] != position) {
						currentSelect[1] = position;
						childAdapter.notifyDataSetChanged();
						if (menuData != null) {
							onSelectChange(currentSelect[0], currentSelect[1], menuData[currentSelect[0]], childData.get(currentSelect[0])[position]);
						} else {
							onSelectChange(currentSelect[0], currentSelect[1], null, childData.get(currentSelect[0])[position]);
						}

					}
				}
				break;
			}
		}
	};

	/**
	 * Does nothing here and is meant to be overridden. menuType is null when no menu data was
	 * given.
	 */
	protected void onSelectChange(int menuPosition, int childPosition, String menuType, String type) {

	}

	private int getColor(int id) {
		return mView.getResources().getColor(id);
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuData == null ? 0 : menuData.length;
		}

		@Override
		public Object getItem(int position) {
			return menuData[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_popup_menu, null);
			}
			TextView tv = (TextView) convertView;
			if (currentSelect[0] == position) {
				tv.setTextColor(getColor(R.color.main_orenge));
			} else {
				tv.setTextColor(getColor(R.color.title_text_white_color));
			}
			tv.setText(menuData[position]);
			return convertView;
		}

	}

	private class ChildAdapter extends BaseAdapter {

		String[] data;

		public void setData(String[] data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_popup_child, null);
			}
			TextView tv = (TextView) convertView;
			if (currentSelect[1] == position) {
				tv.setTextColor(getColor(R.color.main_orenge));
			} else {
				tv.setTextColor(getColor(R.color.title_text_white_color));
			}
			// Alternate rows: odd positions get the gray background and even positions the black
			// one.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getColor(R.color.popup_child_bg_gray));
			} else {
				convertView.setBackgroundColor(getColor(R.color.popup_child_bg_black));
			}

			tv.setText(data[position]);
			return convertView;
		}

	}

	public void setOutSideBackgroudToDark(Activity activity) {
		// Dims the activity to 70% opacity by default.
		setOutSideBackgroudToDark(activity, (float) 0.7);
	}

	public void setOutSideBackgroudToDark(Activity activity, float alpha) {
		// The window is kept so dismiss can put its alpha back to 1.
		this.outWindow = activity.getWindow();
		WindowManager.LayoutParams lp = outWindow.getAttributes();
		lp.alpha = alpha;
		outWindow.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		// Closing after only previewing a menu brings back the last committed pair, so the next
		// show highlights it again.
		if (backMenuPostion != -1) {
			currentSelect[0] = backMenuPostion;
			currentSelect[1] = backChildPostion;
			backMenuPostion = -1;
		}
		if (outWindow != null) {
			WindowManager.LayoutParams lp = outWindow.getAttributes();
			lp.alpha = 1f;
			outWindow.setAttributes(lp);
		}
		super.dismiss();
	}

}
