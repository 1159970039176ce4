/*
 * Lists Craftsman rows, reusing each inflated row through a ViewHolder stored in the view's tag.
 * setData replaces the backing list and setShowBox toggles a per-row selection checkbox; both
 * redraw the list. When the last row is bound, getView calls onFlushEnd with a page number, an
 * empty hook that subclasses can override to load more. The checkbox writes its state straight
 * into the Craftsman bound to it through the checkbox tag, so a selection stays with the craftsman
 * when rows are recycled.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.tools.NormalTools;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class CraftmanAdapter extends BaseAdapter {
	
	Context context;
	List<Craftsman> data;
	LayoutInflater inflater;
	/**
	 * Starts false; only setShowBox changes it, and it is read on every bind.
	 */
	boolean isShowBox;

	public CraftmanAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Toggles rather than sets, so two calls return the checkboxes to hidden.
	 */
	public void setShowBox() {
		isShowBox = !isShowBox;
		notifyDataSetChanged();
	}

	public void setData(List<Craftsman> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are not reached before setData
		// supplies data.
		return data == null? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This runs each time the last row is bound, including rebinds while scrolling, so
		// onFlushEnd can be called more than once for the same size. The page is integer division,
		// for example 25 items give page 2 and 30 give page 3.
		if(position == data.size() - 1) {
			// 10 items per page
			int pager = data.size() / 10;
			onFlushEnd(pager);
		}
		ViewHolder holder = null;
		if(convertView == null) {
			// Inflating with a null parent drops the layout root's XML layout params; the
			// SuppressLint annotation quiets the matching lint warning.
			convertView = inflater.inflate(R.layout.list_item_craftsman, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten, because a recycled row still shows the previous craftsman.
		holder.setData(data.get(position));
		// Visibility is reapplied on every bind, since a recycled row may predate the last
		// setShowBox call.
		if(isShowBox) {
			holder.craftsman_collect_CBox.setVisibility(View.VISIBLE);
		} else {
			holder.craftsman_collect_CBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	protected void onFlushEnd(int pager) {
		
	}

	/**
	 * Non-static inner class, so the listener and typeface calls can use the adapter's context.
	 */
	class ViewHolder {
		NetworkImageView headerIcon;
		TextView nameText, priceText, numberText, ageText, adressText, adressIcon, distanceText, finishText;
		CheckBox craftsman_collect_CBox;
		RatingBar ratingBar;
		public ViewHolder(View view) {
			headerIcon = (NetworkImageView) view.findViewById(R.id.craftman_icon);
			nameText = (TextView)view.findViewById(R.id.craftman_name);
			priceText = (TextView) view.findViewById(R.id.craftman_price);
			numberText = (TextView) view.findViewById(R.id.craftman_number);
			ageText = (TextView) view.findViewById(R.id.craftman_age);
			adressText = (TextView) view.findViewById(R.id.craftman_adress);
			adressIcon = (TextView) view.findViewById(R.id.craftman_adress_icon);
			distanceText = (TextView) view.findViewById(R.id.craftman_distance);
			ratingBar = (RatingBar) view.findViewById(R.id.craftman_rating_bar);
			finishText = (TextView)view.findViewById(R.id.craftman_finish_number);
			craftsman_collect_CBox = (CheckBox) view.findViewById(R.id.craftsman_collect_CBox);
			// The listener is attached once per inflated row and reads the Craftsman from the tag,
			// so it follows whichever craftsman the row currently shows.
			craftsman_collect_CBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Craftsman man = (Craftsman) buttonView.getTag();
					man.isSelect = isChecked;
					if(isChecked) {
						craftsman_collect_CBox.setText(context.getString(R.string.icon_CheckBox_true));
					} else {
						craftsman_collect_CBox.setText(context.getString(R.string.icon_CheckBox_false));
					}
				}
			});
			// The icon typeface makes these labels, including the checkbox text set in the
			// listener, render as icon glyphs.
			adressIcon.setTypeface(NormalTools.getIconTypeface(context));
			craftsman_collect_CBox.setTypeface(NormalTools.getIconTypeface(context));
		}
		
		void setData(Craftsman man) {
			if(man.getGongJiangPhoto() != null) {
				headerIcon.setImageUrl(man.getGongJiangPhoto(), LuBanApplication.getAppInstance().getImageLoader());
			} else {
				// 复用的行可能还在取上一个工匠的头像：清掉地址，取消那次请求
				headerIcon.setImageUrl(null, LuBanApplication.getAppInstance().getImageLoader());
				headerIcon.setImageResource(R.drawable.default_user_icon);
			}
			nameText.setText(man.getContact());
			numberText.setText(man.getJiBieStr() + "\t" +man.getGongZhong());
			priceText.setText("用工价格："+man.getPricePerDayStr());
			ageText.setText("工龄："+man.getWorkYearsStr());
			distanceText.setText(man.getDistanceStr());
			// The tag must be set before setChecked, because setChecked can fire the listener,
			// which writes isSelect into the tagged craftsman.
			craftsman_collect_CBox.setTag(man);
			craftsman_collect_CBox.setChecked(man.isSelect);
			adressText.setText(man.getCity() + "\t" +man.getZone());
			ratingBar.setRating(man.getStars());
			finishText.setText("完成"+man.getOrdersFinished()+"单");
		}
	}
}
