/*
 * Lists TechnicallyCultivate entries, reusing rows through a holder kept in each view's tag.
 * setData replaces the list and redraws. Binding the last row calls onFlush with the list size, an
 * empty hook for loading more. Only entries whose show status is 1 get a title, type and view
 * count; others are bound as blank text.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gj580.luban.bean.TechnicallyCultivate;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.gj580.luban.L;
import org.gj580.luban.R;

public class TechnicallyTrainningAdapter extends BaseAdapter {

	private List<TechnicallyCultivate> data;
	Context context;
	private LayoutInflater inflater;

	public TechnicallyTrainningAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<TechnicallyCultivate> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not reached before setData.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empty by default; it receives the current entry count each time the final row is bound.
	 */
	protected void onFlush(int pager) {
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fires on every bind of the final row, so the same size can reach onFlush more than once.
		if (position == data.size() - 1) {
			int pager = data.size();
			onFlush(pager);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_user_technically_training, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(data.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView title;// 标题
		private NetworkImageView picture;// 图片
		private TextView type;// 种类
		private TextView browseCount;// 浏览次数

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.technicallyTitle);
			picture = (NetworkImageView) v.findViewById(R.id.technicallyPicture);
			type = (TextView) v.findViewById(R.id.technicallyType);
			browseCount = (TextView) v.findViewById(R.id.technically_browseCount);
		}

		void setData(TechnicallyCultivate data) {
			if (data.getShowStatus() == 1) {
				// Empty or null headlines become an empty string, so a recycled row never keeps
				// the previous title.
				if (TextUtils.isEmpty(data.getHeadline())) {
					title.setText("");
				} else {
					title.setText(data.getHeadline());
				}
				// The thumbnail is only logged; the picture view is never given an image in this
				// class.
				if (!TextUtils.isEmpty(data.getThumbnail())) {
					L.i("缩略图>>" + data.getThumbnail());
				}
				// If the vocation and the employment type are both missing, the type is blank. If
				// both are present with a non-empty name, it reads vocation, tabs, "|" and the
				// name. Any other mix, for example a vocation with a null employment type, shows
				// "无".
				if (data.getEmloymentType() == null && TextUtils.isEmpty(data.getVocationStr())) {
					type.setText("");
				} else if (!TextUtils.isEmpty(data.getVocationStr()) && data.getEmloymentType() != null
						&& !TextUtils.isEmpty(data.getEmloymentType().getName())) {
					type.setText(data.getVocationStr() + "\t\t|\t" + data.getEmloymentType().getName());
				} else {
					type.setText("无");
				}
				// Both branches give the same format, for example a count of 12 shows "12次\t\t浏览".
				if (data.getViewcount() == 0) {
					browseCount.setText("0次" + "\t\t浏览");
				} else {
					browseCount.setText(data.getViewcount() + "次" + "\t\t浏览");
				}
			} else {
				// 未发布的条目不显示内容，复用的行也不留上一条的文字
				title.setText("");
				type.setText("");
				browseCount.setText("");
			}
		}
	}
}
