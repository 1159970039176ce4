/*
 * The adapter reports zero rows while LuBanApplication has no current user, even if uuids are
 * held. By default, rows resolve through the application's allProduct map. Subclasses can override
 * that lookup, add work before every redraw through onNotifiDateChange, and load more through
 * onFlushPager, which is called when the last row is bound. Each row shows an image, an
 * introduction and a price, and tapping the image opens a ProductorDialog with all of the
 * product's images.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gj580.luban.bean.ProductInformation;
import cn.gj580.luban.ui.ProductorDialog;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

/**
 * Product list adapter; rows hold product uuids, resolved to details through getProductByUuid.
 */
public class ProductBaseAdapter extends BaseAdapter {

	Context context;
	List<String> list;
	LayoutInflater inflater;

	/**
	 * Leaves context, list and inflater unset, so getView cannot inflate a row unless an inflater
	 * is set.
	 */
	public ProductBaseAdapter() {
	}

	public ProductBaseAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void clearData() {
		list = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// If there is no current user or no list, getCount returns 0 and no rows are drawn.
		return LuBanApplication.getAppInstance().getCurrentUser() == null || list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// The hook runs before observers are notified, so anything it prepares is ready when rows
		// rebind; setData and clearData also pass through here.
		onNotifiDateChange();
		super.notifyDataSetChanged();
	}

	protected void onNotifiDateChange() {
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == list.size() - 1){
			onFlushPager(list.size());
		}
		ViewHolder viewHolder = null;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.list_item_product, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String uuid = list.get(position);
		// The lookup must find the uuid, because setDate reads from the product without a null
		// check.
		ProductInformation productInformation = getProductByUuid(uuid);
		viewHolder.setDate(productInformation);
		return convertView;
	}

	protected void onFlushPager(int number) {
	}

	protected ProductInformation getProductByUuid(String uuid) {
		return LuBanApplication.getAppInstance().allProduct.get(uuid);
	}

	class ViewHolder {
		NetworkImageView imageView;
		TextView introduceView, productPrice;

		public ViewHolder(View convertView) {
			imageView = (NetworkImageView)convertView.findViewById(R.id.product_img);
			introduceView = (TextView)convertView.findViewById(R.id.product_introduce);
			productPrice = (TextView)convertView.findViewById(R.id.product_price);
		}

		private void setDate(final ProductInformation productInformation) {
			String sLueTu = productInformation.getSuoLueTu(); // 获取缩略图url
			String[] img = productInformation.getImage();
			String srt = null;
			// With zero or one image, the loop leaves srt as that single URL or null; for example
			// ["a"] loads "a", and an empty array sets no URL, so the row keeps its previous
			// image. With two or more images, the first one is used. getImage must not return
			// null.
			if (img.length <= 1) {
				for (String s : img) {
					srt = s;
				}
				// The thumbnail URL is only logged and never displayed.
				L.i("sdat" ,""+sLueTu);
				if (srt != null){
					imageView.setImageUrl(srt, LuBanApplication.getAppInstance().getImageLoader());
				}
			} else {
				imageView.setImageUrl(img[0], LuBanApplication.getAppInstance().getImageLoader());
			}
			L.i("ProductBaseAdapter", "getView" + productInformation.getImage());
			if (productInformation.getJianJie() != null) {
				introduceView.setText(productInformation.getJianJie());
			} else {
				introduceView.setText("占无产品信息简介");
			}

			// The numeric getJiane wins when it is nonzero; otherwise the getJine value is used if
			// present, for example getJiane 0 and getJine "120" show "￥120"; otherwise "0￥" is
			// shown.
			if (productInformation.getJiane() != 0){
				productPrice.setText("￥"+productInformation.getJiane());
			}else if (productInformation.getJine() != null){
				productPrice.setText("￥"+productInformation.getJine());
			}else {
				productPrice.setText("0￥");
			}

			// The listener is replaced on each bind and captures the product passed to setDate, so
			// a tap opens the images of the row's current product.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductorDialog productorDialog = new ProductorDialog(context, productInformation.getImage());
					// The window animation is set before show so it applies when the dialog opens.
					productorDialog.getWindow().setWindowAnimations(R.style.big_picture_scale);
					productorDialog.show();
				}
			});
		}
	}
}
