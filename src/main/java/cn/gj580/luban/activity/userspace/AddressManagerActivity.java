/*
 * Shows the signed-in user's saved addresses in a swipeable list and lets the user add, delete,
 * pick or mark one as the default. The list starts from the cached addresses, then `loadData`
 * replaces it with the server's copy when the tag 0 reply arrives. Each row edit updates
 * `mAddressList` and `CacheAddress` at once and sends a request without waiting: tag 2 sets or
 * unsets a default, tag 3 clears an earlier default, and tag 4 deletes. Pending deletes wait in
 * `deteleAddr`, so a failed delete can be put back. With action 1002, tapping a row returns that
 * address to the caller.
 */
package cn.gj580.luban.activity.userspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.gj580.luban.bean.Address;
import cn.gj580.luban.db.CacheAddress;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.SideslipListView;

import com.android.volley.VolleyError;

import java.util.LinkedList;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// diZhiXuanZhong: 1 = default address, 2 = not default
public class AddressManagerActivity extends BaseActivity {

	private TextView titleRight;
	private TextView addressAdministration_return;
	private SideslipListView addressListView;
	private TextView bottomBtn;
	private AddressAdapter adapter;
	private List<Address> mAddressList;
	/**
	 * Read from the starting intent, with 0 when the extra is missing; only 1002 changes what a
	 * row tap does.
	 */
	private int action;
	private Typeface tf;
	/**
	 * Starts as the launching intent but is replaced by the add screen's result in
	 * `onActivityResult`, so later picks are returned in that intent.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_manager);

		intent = getIntent();
		action = intent.getIntExtra("action", 0);

		// Filling the list from the cache before the request lets rows show while the tag 0 search
		// is still pending.
		mAddressList = CacheAddress.getCurrentAllAddress();
		findView();
		initView();

		loadData();
	}

	private void findView() {
		titleRight = (TextView) findViewById(R.id.activity_address_title_right);
		 addressAdministration_return = (TextView) findViewById(R.id.addressAdministration_return);
		addressListView = (SideslipListView) findViewById(R.id.address_list_view);
		bottomBtn = (TextView)findViewById(R.id.adress_bottom_btn);
	}

	private void initView() {
		tf = NormalTools.getIconTypeface(getApplicationContext());
		addressAdministration_return.setTypeface(tf);
		addressAdministration_return.setOnClickListener(click);
		bottomBtn.setOnClickListener(click);

		adapter = new AddressAdapter();
		addressListView.setAdapter(adapter);
		addressListView.setOnItemClickListener(itemClick);
	}
	
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addressAdministration_return:
				finish();
				break;
			case R.id.adress_bottom_btn:
				goToAddAddressActivity();
				break;
			}
		}
	};

	// 1002: the caller opened this screen to pick an address
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(addressListView.canClick()){
				if(action == 1002){
					// The chosen address goes back in the same intent object, and result code 1002
					// tells the caller a pick was made.
					intent.putExtra("address", mAddressList.get(position));
					setResult(1002, intent);
					finish();
				}
			}
		}
	};

	private void loadData() {
		JSONObject	jo = createSearchJson();
		Log.i(getClass().getSimpleName(), "" + jo);
		startRequest(Config.SEARCH_DATA, jo, true, 0);
	}

	private JSONObject createSearchJson(){
		JSONObject jso = new JSONObject();
		try {
			jso.put("modelType", "address");
			// The session ID is read from the app's session token, so a user must be signed in
			// before this screen asks for data.
			jso.put("sessionID", app().getSessionToken().getSessionID());
			jso.put("resultMode", "full");
			
			JSONObject pagerJs = new JSONObject();
			pagerJs.put("offset", 0);
			pagerJs.put("limit", -1);
			
			jso.put("pagination", pagerJs);
			
			JSONObject oneUser = new JSONObject();
			// The search object asks for only the records whose `_owner` equals the signed-in
			// user's ID.
			oneUser.put("_owner", app().getSessionToken().getUserID());
			jso.put("oneUser", oneUser );
			
		} catch (Exception e) {
			jso = null;
			e.printStackTrace();
		}
		return jso;
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		switch (tag) {
		case 0:
			try {
				JSONArray ja = result.getJSONArray("data");
				
					// The list is rebuilt from scratch, and each parsed address is cached again
					// through `addAddress`; rows that parse to null are skipped.
					mAddressList.clear();
					for (int i = 0; i < ja.length(); i++) {
						Address addr = Address.parseJSONObject(ja.getJSONObject(i));
						if (addr != null) {
							addAddress(addr);
						}
					}
					adapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			Log.i(AddressManagerActivity.class.getSimpleName(), "click:" + result.toString());
			break;
		case 3:
			Log.i(AddressManagerActivity.class.getSimpleName(), "upup:" + result.toString());
			break;
		case 4:
			Log.i(AddressManagerActivity.class.getSimpleName(), "delete:" + result.toString());
			// A delete reply is paired with the oldest pending delete, since the queue holds them
			// in the order they were sent.
			deteleAddr.poll();
			break;
		}
	}
	// 已发出删除请求、尚未收到回复的地址，按发出的顺序
	LinkedList<Address> deteleAddr = new LinkedList<Address>();
	@Override
	protected void requestFaile(VolleyError paramVolleyError, int code, int tag) {
		switch(tag) {
		case 4:
			// A failed delete puts the oldest pending address back at the top, not at its old
			// position, and caches it again.
			addAddress(0, deteleAddr.poll());
			adapter.notifyDataSetChanged();
			
			NormalTools.toastHint(getApplicationContext(), "对不起，未能帮您删除该地址，已经把地址还原");
			break;
		}
	}

	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAddressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the ID, so IDs change whenever rows are inserted or
			// removed.
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Address ad = mAddressList.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_address, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row views are reused, so every per-row value, including the tags the listeners read,
			// must be reset here.
			holder.setData(ad);
			
			return convertView;
		}
		
		class ViewHolder {
			View mView;
			TextView cityAreaText;
			TextView addressText;
			View defaultLayout;
			CheckBox defaultBox;
			View delete;
			
			/**
			 * Listeners are attached once per row view, and they find their address through view
			 * tags instead of capturing it, so a reused view acts on the address it shows now.
			 */
			public ViewHolder(View v) {
				mView = v;
				cityAreaText = (TextView) v.findViewById(R.id.address_city_area);
				addressText = (TextView) v.findViewById(R.id.address_details);
				defaultLayout = v.findViewById(R.id.address_set_default);
				defaultBox = (CheckBox) v.findViewById(R.id.addressAdministration_checkBox);
				delete = v.findViewById(R.id.address_delete_btn);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Address addr = (Address) v.getTag();
						// The address is queued before the request is sent, so the tag 4 handlers
						// always find it in `deteleAddr`.
						deteleAddr.add(addr);
						
						JSONObject jo = new JSONObject();
						try {
							jo.put("modelType", "address");
							jo.put("sessionID", app().getSessionToken().getSessionID());
							
							JSONArray uuids = new JSONArray();
							uuids.put(addr.getUuid());
							
							jo.put("uuids", uuids);
							
							Log.i(AddressManagerActivity.class.getSimpleName(), "delete:" + jo.toString());
							startRequest(Config.DELETE, jo, false, 4);
							
							// The row is removed locally right away and put back only if the
							// request fails.
							deleteAddress(addr);
							notifyDataSetChanged();
							addressListView.turnToNormal();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				defaultBox.setTypeface(tf);
				
				defaultLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the row area only toggles the box, so any change is handled by
						// the `check` listener.
						defaultBox.setChecked(!defaultBox.isChecked());
					}
				});
				
				defaultBox.setOnCheckedChangeListener(check);
			}
			
			public void setData(Address addr) {
				if (TextUtils.isEmpty(addr.getZone()) || "null".equals(addr.getZone())) {
					cityAreaText.setText(addr.getCity());
				}else {
					cityAreaText.setText(addr.getCity() + "\t\t" + addr.getZone());
				}
				
				addressText.setText(addr.getAddress());
				
				// The tag must be set before `setChecked` below, because that call can fire
				// `check`, which reads the address from the tag.
				defaultBox.setTag(addr);
				
				delete.setTag(addr);
				// When the box already matches the stored value, `check` sends nothing and only
				// updates clickability. For example, rebinding an address whose value is 2
				// unchecks the box, gives false == false, and no request goes out.
				defaultBox.setChecked(addr.getDiZhiXuanZhong() == 1 );
			}
			
			private CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// A checked default cannot be unticked by tapping. It becomes clickable
						// again only when another address takes over and the rebind unchecks it.
						defaultLayout.setClickable(false);
						defaultBox.setClickable(false);
					}else {
						defaultLayout.setClickable(true);
						defaultBox.setClickable(true);
					}
					Address addr = (Address) buttonView.getTag();
					boolean addrChecked = addr.getDiZhiXuanZhong() == 1;
					if (addrChecked != isChecked) {
						
						JSONObject jo = new JSONObject();
						try {
							jo.put("modelType", "address");
							jo.put("sessionID", app().getSessionToken().getSessionID());
							jo.put("uuid", addr.getUuid());
							
							JSONObject dropdown = new JSONObject();
							if (isChecked) {
								dropdown.put("diZhiXuanZhong", 1);
								// Earlier defaults are cleared before this address is set to 1, so
								// the loop cannot clear the address being chosen.
								changeBeforeAdressToFalse();
							}else{
								dropdown.put("diZhiXuanZhong", 2);
							}
							jo.put("dropdown", dropdown);
							
							startRequest(Config.UPDATE, jo, false, 2);
							
							// 1 marks the default and 2 marks any other address, the same values
							// sent in `dropdown`.
							addr.setDiZhiXuanZhong(isChecked ? 1 : 2);
							CacheAddress.updateAddress(addr);
							notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			};
		}
	}
	
	// 1001: request and result code of the add-address screen
	private void goToAddAddressActivity() {
		// The launching intent is reused with a new target, so its extras, such as `action`, go to
		// the add screen too.
		intent.setClass(this, AddressAdministrationActivity.class);
		startActivityForResult(intent, 1001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with both request and result code 1001 is handled; anything else passes
		// straight to the superclass.
		if (requestCode == 1001 && resultCode == 1001) {
			intent = data;
			Address ad = (Address) intent.getSerializableExtra("address");
			// A new default first clears the old ones, before the new address is in the list, so
			// it is not cleared itself.
			if (ad.getDiZhiXuanZhong() == 1) {
				changeBeforeAdressToFalse();
			}
			addAddress(0, ad);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void addAddress(Address adr) {
		mAddressList.add(adr);
		CacheAddress.cacheAddress(adr);
	}
	
	private void addAddress(int postion, Address adr) {
		mAddressList.add(postion, adr);
		CacheAddress.cacheAddress(adr);
	}
	
	private void deleteAddress(Address adr) {
		// Removal uses `equals` on the list, while the cache entry is removed by UUID.
		mAddressList.remove(adr);
		CacheAddress.deleteAddress(adr.getUuid());
	}
	
	/**
	 * Every address marked 1 is switched to 2, locally, in the cache and on the server with tag 3,
	 * so more than one stale default is also cleared.
	 */
	private void changeBeforeAdressToFalse() {
		for (Address a : mAddressList) {
			if (a.getDiZhiXuanZhong() == 1) {
				Address add = a;
				JSONObject jo = new JSONObject();
				try {
					jo.put("modelType", "address");
					jo.put("sessionID", app().getSessionToken().getSessionID());
					jo.put("uuid", add.getUuid());
					JSONObject dropdown = new JSONObject();
					
					dropdown.put("diZhiXuanZhong", 2);
					jo.put("dropdown", dropdown);
					
					startRequest(Config.UPDATE, jo, false, 3);
					
					add.setDiZhiXuanZhong(2);
					CacheAddress.updateAddress(add);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
