/*
 * Shows a grid of trade categories for one of three sectors chosen by a radio group, with a header
 * showing the city and district of the current location. On creation it loads the category lists
 * through the application object, but only when all three sectors are empty; while loading it
 * shows a progress popup, and if the lists are still empty afterwards it shows a
 * service-unavailable popup. Checking a radio button swaps the adapter's list and records the
 * sector index that is passed on to the map and job-list screens. The address header comes from
 * the application's location: a fix is fetched first when none exists, and the header is refreshed
 * when the location picker returns result 200.
 */
package cn.gj580.luban.activity.employment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.LuBanProgressPopup;
import cn.gj580.luban.ui.PopupwindowService404;

import java.util.ArrayList;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class EmploymentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employment);
		intent=getIntent();
		app=LuBanApplication.getAppInstance();
		initTypeData();
		findView();
		initView();
	}

	/**
	 * Fetches only when sectors 1, 2 and 3 all have empty lists; if any one of them has entries,
	 * the cached lists are used as they are.
	 */
	private void initTypeData(){
		if (app.getGongZhongByHangye(1).isEmpty()&&app.getGongZhongByHangye(2).isEmpty()
				&&app.getGongZhongByHangye(3).isEmpty()) {
			loadTypeData();
		}
	}

	private void findView(){
		backIcon=(TextView) findViewById(R.id.employ_activity_back);
		adressText=(TextView) findViewById(R.id.employ_activity_adress_text);
		adressLayout=findViewById(R.id.employ_activity_adress_layout);
		adressIcon=(TextView) findViewById(R.id.employ_activity_near_icon);
		downIcon=(TextView) findViewById(R.id.employ_activity_adress_icon);
		nearCraftsman=findViewById(R.id.employ_activity_near_layout);
		mSelectGroup=(RadioGroup) findViewById(R.id.employment_group);
		employGrid=(GridView) findViewById(R.id.employ_activity_grid);
	}

	private void initView(){
		typeAdapter=new EmployTypeAdapter();
		employGrid.setAdapter(typeAdapter);
		mSelectGroup.setOnCheckedChangeListener(change);
		// The caller can choose the starting sector through the "current" extra, which holds a
		// radio button id and defaults to the decoration sector; checking it fires change, so the
		// grid is filled right away.
		mSelectGroup.check(intent.getIntExtra("current", R.id.employment_decoration));
		Typeface tf=NormalTools.getIconTypeface(getApplicationContext());
		adressIcon.setTypeface(tf);
		downIcon.setTypeface(tf);
		adressText.setText("未定位");
		backIcon.setTypeface(tf);
		adressLayout.setOnClickListener(click);
		backIcon.setOnClickListener(click);
		nearCraftsman.setOnClickListener(click);
		initAddress();
	}

	@SuppressLint("SetTextI18n")
	private void initAddress(){

		// With no fix yet, a location request is started and this method calls itself again from
		// the callback, taking the other branch once a location has been set.
		if(app.getLocation()==null){
			app.getLocationByBaiDu(new LuBanApplication.OnApplicationObserver(){

				@Override
				public void onApplicationDoEnd() {
					initAddress();

				}
			});


		}
		else{
			// A city that is null, empty or the literal string "null" counts as a failed fix.
			if (app.getLocation().getCity()==null||
					"null".equals(app.getLocation().getCity())
					||"".equals(app.getLocation().getCity())) {
				adressText.setText("定位失败\t");
			} else {
				String info=app.getLocation().getCity()+" "+app.getLocation().getDistrict()+
						app.getCurrentLocationName()+"\t";
				// Long labels drop the city. For example, a 4-character city, a 3-character
				// district and a 10-character place name give 4+1+3+10+1 = 19 characters, which is
				// over 16, so only the district, a tab and the place name are shown.
				if (info.length()>16) {
					adressText.setText(app.getLocation().getDistrict()+"\t"
							+app.getCurrentLocationName());
				} else {
					adressText.setText(info);
				}

			}


		}
	}

	private RadioGroup.OnCheckedChangeListener change=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			showEmployment(checkedId);

		}
	};

	private LuBanApplication app;

	private RadioGroup mSelectGroup;

	private View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.employ_activity_back:
					finish();
					break;
				case R.id.employ_activity_adress_layout:
					// The activity's incoming intent object is reused as the launch intent for
					// each target, so extras put on it earlier travel along too.
					intent.setClass(getApplicationContext(), LocationActivity.class);
					// Request code 200 is matched in onActivityResult together with result code
					// 200.
					startActivityForResult(intent, 200);
					break;

				case R.id.employ_activity_near_layout:
					intent.setClass(getApplicationContext(), CraftsMapActivity.class);
					// Passes the 0–2 sector index, not the 1–3 sector number used to fetch the
					// lists.
					intent.putExtra("hanye", currntType);
					startActivity(intent);
					break;

				default:
					break;
			}

		}
	};

	private void showEmployment(int checkId){
		switch (checkId) {
			case R.id.employment_decoration:
				decorationShow();
				break;
			case R.id.employment_architectural:
				architecturalShow();
				break;
			case R.id.employment_road_bridege:
				roadBridegeShow();
				break;

			default:
				break;
		}
	}

	private TextView backIcon,adressText,downIcon,adressIcon;

	private View adressLayout,nearCraftsman;

	private GridView employGrid;

	private EmployTypeAdapter typeAdapter;

	/**
	 * Index of the sector on display: 0, 1 or 2 for sector numbers 1, 2 and 3. It is read by the
	 * map button and by the grid item clicks.
	 */
	private int currntType=0;

	private void decorationShow() {
		typeAdapter.types=app.getGongZhongByHangye(1);
		typeAdapter.notifyDataSetChanged();
		currntType=0;
	}
	private void architecturalShow() {
		typeAdapter.types=app.getGongZhongByHangye(2);
		typeAdapter.notifyDataSetChanged();
		currntType=1;
	}
	private void roadBridegeShow() {
		typeAdapter.types=app.getGongZhongByHangye(3);
		typeAdapter.notifyDataSetChanged();
		currntType=2;
	}

	private void loadTypeData(){
		// The progress popup is created once and reused on later calls.
		if (popup==null) {
			popup=new LuBanProgressPopup(this);
		}
		popup.show();
		app.getGongZhong(new LuBanApplication.OnApplicationObserver(){

			@Override
			public void onApplicationDoEnd() {
				L.i("工种已经加载完毕");
				// After the fetch, empty lists in all three sectors bring up the
				// service-unavailable popup; otherwise the grid is filled for the radio button
				// that is currently checked.
				if (app.getGongZhongByHangye(1).isEmpty()
						&&app.getGongZhongByHangye(2).isEmpty()
						&&app.getGongZhongByHangye(3).isEmpty()) {
					showService404();
				}else{
					showEmployment(mSelectGroup.getCheckedRadioButtonId());
				}
				if (popup!=null&&popup.isShowing()) {
					popup.dismiss();
				}
			}
		});

	}

	private LuBanProgressPopup popup;

	private PopupwindowService404 mService404;

	private void showService404(){
		// The popup is anchored to the address text view, created once, and shown only if it is
		// not already visible.
		if (mService404==null) {
			mService404=new PopupwindowService404(adressText);
		}
		if (!mService404.isShowing()) {
			mService404.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private Intent intent;

	/**
	 * Grid adapter over the list of the sector on display; the sector show methods replace types
	 * directly and then call notifyDataSetChanged.
	 */
	private class EmployTypeAdapter extends BaseAdapter{

		ArrayList<EmloymentType> types;
		@Override
		public int getCount() {
			// A null list yields an empty grid rather than an error.
			return types==null?0:types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView==null) {
				convertView=getLayoutInflater().inflate(R.layout.list_item_employ_type, null);
				vh=new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh=(ViewHolder) convertView.getTag();
			}
			vh.setData(types.get(position),position);
			return convertView;
		}

		class ViewHolder{
			ImageButton typeImg;
			TextView typeText;
			public ViewHolder(View view) {
				typeImg=(ImageButton) view.findViewById(R.id.type_img);
				typeText=(TextView) view.findViewById(R.id.type_text);
			}

			/**
			 * The click listener is set again on each bind, so it captures the position of the row
			 * being bound.
			 */
			void setData(EmloymentType type,final  int position){
				typeImg.setImageResource(type.getIcon());
				typeText.setText(type.getName());
				typeImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the job list with the sector index, the displayed category name
						// and the item's position in the sector list, then closes this screen.
						intent.setClass(getApplicationContext(), EmployListActivity.class);
						intent.putExtra("employType", currntType);
						intent.putExtra("type", typeText.getText().toString());
						intent.putExtra("childType", position);
						startActivity(intent);
						finish();

					}
				});
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick from the location screen, which sets result 200, redraws the address header.
		if (requestCode==200&&resultCode==200) {
			initAddress();
		}
	}

}
