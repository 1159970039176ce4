/*
 * Shows evaluation rows by looking up each uuid from the current list in a map supplied at
 * construction. The map is read only when a row is bound, so its entries must be present by then;
 * setData and clearData replace only the uuid list. Binding the last row calls onFlush with the
 * list size, an empty hook that subclasses can override to load more.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gj580.luban.bean.Evaluation;
import cn.gj580.luban.tools.DateTools;

import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.List;

import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class EvaluateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stored as given, so entries the caller adds later are visible at bind time.
	 */
	private HashMap<String, Evaluation> map;
	private List<String> listUuid;

	public EvaluateAdapter(Context context, HashMap<String, Evaluation> evMap) {
		this.context = context;
		this.map = evMap;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only the uuid list is dropped; the map keeps its entries.
	 */
	public void clearData() {
		listUuid = null;
		notifyDataSetChanged();
	}

	public void setData(List<String> listEv) {
		listUuid = listEv;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listUuid == null ? 0 : listUuid.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the uuid, not the Evaluation.
		return listUuid.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void onFlush(int number) {
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Receives the number of uuids held, for example 20, each time the final row is bound, so
		// it can repeat for the same count.
		if (position == listUuid.size() - 1)
			onFlush(listUuid.size());
		EvaluateViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_evaluate, null);
			holder = new EvaluateViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EvaluateViewHolder) convertView.getTag();
		}
		// Every uuid in the list needs a map entry, since the holder reads fields directly from
		// the looked-up Evaluation.
		holder.setData(map.get(listUuid.get(position)));
		return convertView;
	}

	/**
	 * Inner holder cached in each row's tag, so the views are looked up once per inflated row.
	 */
	class EvaluateViewHolder {
		TextView craftsmanName;
		NetworkImageView eadPortrait;
		TextView content;
		RatingBar ev_rating_bar;
		TextView time;

		public EvaluateViewHolder(View v) {
			craftsmanName = (TextView) v.findViewById(R.id.kefu);
			eadPortrait = (NetworkImageView) v.findViewById(R.id.eadPortrait);
			content = (TextView) v.findViewById(R.id.content);
			ev_rating_bar = (RatingBar) v.findViewById(R.id.ev_rating_RBar);
			time = (TextView) v.findViewById(R.id.time);
		}

		void setData(Evaluation man) {
			craftsmanName.setText(man.getSendName());
			eadPortrait.setImageUrl(man.getSendUuid(), LuBanApplication.getAppInstance().getImageLoader());
			ev_rating_bar.setRating(man.getStarCount());
			// The insert date goes through DateTools before display, unlike the raw date string
			// used elsewhere.
			time.setText(DateTools.getTimeToHH_mm(man.get_insertDate()));
			content.setText(man.getText());
		}
	}
}
