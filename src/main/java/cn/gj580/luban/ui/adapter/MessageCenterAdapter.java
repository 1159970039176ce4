/*
 * Lists Message rows with an optional selection checkbox in each row, reusing views through a
 * holder in the view's tag. The list can come from the constructor, setData or clearData, and a
 * null list gives zero rows. Each checkbox writes its state into the Message stored in its tag.
 * setShowBox flips the checkbox visibility for every row, and binding the last row calls onFlush
 * with the list size, an empty hook that subclasses can override.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.gj580.luban.bean.Message;
import cn.gj580.luban.tools.NormalTools;

import java.util.List;

import org.gj580.luban.R;

public class MessageCenterAdapter extends BaseAdapter {
	private List<Message> data;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts false; setShowBox flips it and every bind reads it.
	 */
	private boolean isShowBox;

	/**
	 * The list may be null here, since getCount treats null as empty.
	 */
	public MessageCenterAdapter(List<Message> data, Context context) {
		this.data = data;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setShowBox() {
		isShowBox = !isShowBox;
		notifyDataSetChanged();
	}

	public void setData(List<Message> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clearData() {
		data = null;
		notifyDataSetChanged();
	}

	/**
	 * Empty by default; it receives the current message count when the last row is bound.
	 */
	protected void onFlush(int number) {}

	@Override
	public int getCount() {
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

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This repeats on every bind of the final row, so onFlush can see the same size several
		// times.
		if (position == data.size() - 1) {
			int pager = data.size();
			onFlush(pager);
		}
		MessageCenterViewHolder vHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_message_center, null);
			vHolder = new MessageCenterViewHolder();
			vHolder.message_CBox = (CheckBox) convertView.findViewById(R.id.message_CBox); // CheckBox
			vHolder.messageTime_txt = (TextView) convertView.findViewById(R.id.messageTime_txt); // message Time
			vHolder.messageHeadline_txt = (TextView) convertView.findViewById(R.id.messageHeadline_txt); // message_Headline
			vHolder.message_icon_right = (TextView) convertView.findViewById(R.id.message_icon_right);
			vHolder.particular = (TextView) convertView.findViewById(R.id.particular_txt);
			vHolder.particularBtn = (TextView) convertView.findViewById(R.id.particularBtn_txt);
			// A final copy is needed because vHolder is assigned more than once, so the anonymous
			// listener cannot capture it directly.
			final MessageCenterViewHolder holder = vHolder;
			vHolder.message_CBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the Message from the tag, so a recycled row updates the message it
					// currently shows.
					Message bean = (Message) buttonView.getTag();
					bean.isSelect = isChecked;
					if (isChecked) {
						holder.message_CBox.setText(context.getString(R.string.icon_CheckBox_true));
					} else {
						holder.message_CBox.setText(context.getString(R.string.icon_CheckBox_false));
					}
				}
			});
			convertView.setTag(vHolder);
		} else {
			vHolder = (MessageCenterViewHolder)convertView.getTag();
		}
		// The icon typeface is reapplied on every bind, not only when the row is inflated.
		Typeface tf = NormalTools.getIconTypeface(context);
		vHolder.message_icon_right.setTypeface(tf);
		vHolder.message_CBox.setTypeface(tf);
		Message message = data.get(position);
		// The tag is set before setChecked because the listener can fire during setChecked and
		// writes into the tagged message.
		vHolder.message_CBox.setTag(message);
		vHolder.message_CBox.setChecked(message.isSelect);
		// All three branches write the same vocation string; for any other value the headline is
		// not written on this bind.
		if ("系统消息".equals(message.getVocationStr())) {
			vHolder.messageHeadline_txt.setText(message.getVocationStr());
		} else if ("订单消息".equals(message.getVocationStr())) {
			vHolder.messageHeadline_txt.setText(message.getVocationStr());
		} else if ("工匠申请消息".equals(message.getVocationStr())) {
			vHolder.messageHeadline_txt.setText(message.getVocationStr());
		}
		
		// The button label uses the vocation string for every message, including values that skip
		// the headline branches.
		vHolder.particularBtn.setText("点击查看" + message.getVocationStr());
		vHolder.messageTime_txt.setText(message.get_insertDate());
		vHolder.particular.setText(message.getContent());
		// Visibility is applied on every bind so recycled rows follow the current setShowBox
		// state.
		if (isShowBox) {
			vHolder.message_CBox.setVisibility(View.VISIBLE);
		} else {
			vHolder.message_CBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class MessageCenterViewHolder {
		CheckBox message_CBox;// 选择CheckBox
		TextView message_icon_right;// 右向箭头
		private TextView messageTime_txt;// 消息时间
		private TextView messageHeadline_txt;// 消息标题名称
		private TextView particular;// 详情内容区域
		private TextView particularBtn;// 详情内容按钮
	}
}
