/*
 * Shows the current user's messages in a pull-to-refresh list loaded six at a time, lets the user
 * select and delete them, and opens order, evaluation or craftsman-application screens when an
 * item is tapped. onCreate runs findID first because initView and initAdapter use those views,
 * then initData requests the first page. Paging state is shared through messageNumber (the request
 * offset), isFlushEnd (blocks further page loads while a load is pending or after a short page)
 * and isPulldown (makes the next reply replace the list instead of appending). Item taps go to
 * craftsman, which picks the target screen from the message's vocation code and its order's
 * statuses.
 */
package cn.gj580.luban.activity.userspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gj580.luban.activity.order.OrderEvaluateActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.activity.userspace.secondary.ApplyCraftsman;
import cn.gj580.luban.bean.Message;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.FlushListView;
import cn.gj580.luban.ui.adapter.MessageCenterAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity{

	private TextView mReturn;

	private TextView mCompile;

	private TextView mAllSelect;

	private View mDelete;

	private FlushListView mPullList;

	private List<Message> mData;

	private MessageCenterAdapter mAdapter;

	/**
	 * 是否刷新完成
	 */
	private boolean isFlushEnd;
	/**
	 * 是否是下拉刷新
	 */
	private boolean isPulldown;
	/**
	 * 消息编号
	 */
	private int messageNumber;
	/**
	 * Filled lazily by detele during startDelete and cleared once the delete request has been
	 * sent.
	 */
	ArrayList<Message> deleteUid;
	/**
	 * The launching intent, reused with setClass and extras to start the other screens.
	 */
	private Intent intent;
	
	/**
	 * 布局中的（编辑,全选,删除）
	 */
	private View mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		intent=getIntent();
		findID();
		initView();
		initAdapter();
		initData();
	}

	private void findID() {
		mPullList = (FlushListView) findViewById(R.id.message_lv);
		mReturn = (TextView) findViewById(R.id.return_message);
		mCompile = (TextView) findViewById(R.id.message_compile_txt);
		mAllSelect = (TextView) findViewById(R.id.messageAll_txt);
		mDelete = findViewById(R.id.messageDelete_txt);
		mLayout = findViewById(R.id.message_LLayout);
	}

	private void initAdapter() {
		// The null checks let initAdapter run again without replacing the list or the adapter.
		if (mData == null) {
			mData = new ArrayList<Message>();
		}
		if (mAdapter == null) {
			mAdapter = new MessageCenterAdapter(mData,
					getApplicationContext()) {

				@Override
				protected void onFlush(int number) {
					if (!isFlushEnd) {
						// 回复到达（或失败）之前不再加载下一页
						isFlushEnd = true;
						messageNumber = number;
						initData();
					}
				}
			};
		}
		mPullList.setAdapter(mAdapter);
	}

	private void initView(){
		Typeface tf = NormalTools.getIconTypeface(this);
		mReturn.setTypeface(tf);

		mReturn.setOnClickListener(cListener);
		mCompile.setOnClickListener(cListener);
		mAllSelect.setOnClickListener(cListener);
		mDelete.setOnClickListener(cListener);

		mPullList.setonRefreshListener(mRefreshListener);
		
		mPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				L.i("消息position=" + position);
				Message m = (Message) parent.getAdapter().getItem(position);//得到选项的消息
				if (m != null) {
					craftsman(m);
				}
			}
		});
	}

	private View.OnClickListener cListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_message:
				finish();//结束自己
				break;
			case R.id.message_compile_txt:
				redact();//编辑
				break;
			case R.id.messageAll_txt:
				selectAll();//全选
				break;
			case R.id.messageDelete_txt:
				startDelete();//删除
				break;
			}
			
		}
	};

	private FlushListView.OnRefreshListener mRefreshListener = new FlushListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A pull-down restarts from offset 0 and re-enables paging; isPulldown tells
			// requestSuccess to drop the old items before adding the new page.
			isFlushEnd = false;
			messageNumber = 0;
			initData();
			isPulldown = true;
		}
	};
	
	/**
	 * 编辑事件
	 */
	private void redact() {
		mAdapter.setShowBox();

		// A label other than 編辑 ("编辑") means edit mode is on: leaving it clears every selection
		// and hides the edit/select-all/delete bar, while entering it shows the bar.
		if (!mCompile.getText().equals("编辑")) {
			for (Message man : mData) {
				man.isSelect = false;
			}
			mCompile.setText("编辑");
			mLayout.setVisibility(View.GONE);
			
		} else {
			mLayout.setVisibility(View.VISIBLE);

			mAdapter.notifyDataSetChanged();

			mCompile.setText("取消");
		}
	}

	/**
	 * @param man
	 *            加入删除队列
	 */
	private void detele(Message man) {
		if (deleteUid == null) {
			deleteUid = new ArrayList<Message>();
		}
		deleteUid.add(man);

	}

	private void selectAll() {
		// The label doubles as state: "全选" selects every message, and any other label deselects
		// all.
		if (mAllSelect.getText().equals("全选")) {
			for (Message man : mData) {
				man.isSelect = true;
			}
			mAdapter.notifyDataSetChanged();
			mAllSelect.setText("取消");

		} else {
			for (Message man : mData) {
				man.isSelect = false;
			}
			mAdapter.notifyDataSetChanged();
			mAllSelect.setText("全选");
		}

	}

	
	private void startDelete() {
		// After a removal the next item shifts down to index i, so i-- makes the loop check that
		// index again; for example, with items 1 and 2 selected, removing 1 moves the old item 2
		// to index 1, which is then visited and removed too.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).isSelect) {
				detele(mData.get(i));
				mData.remove(i);
				i--;
			}
		}
		mAdapter.notifyDataSetChanged();

		// The list is already updated locally; one request carries the uuids of all removed
		// messages with tag 1, and the queue is cleared right after sending.
		if (deleteUid != null && deleteUid.size() > 0) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("modelType", "message");
				jo.put("sessionID", app().getSessionToken().getSessionID());
				JSONArray uuids = new JSONArray();
				for (Message man : deleteUid) {
					uuids.put(man.getUuid());
				}
				jo.put("uuids", uuids);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startRequest(Config.DELETE, jo, false, 1);
			deleteUid.clear();
		}
	}
	/**
	 * 个人身份点击事件
	 * @param message
	 */
	private void individual(Message message){
		L.i("转后的message进入个人身份"+message.getVocationStr());
		// Order messages with an attached order go to acceptancePhase, craftsman-application
		// messages open ApplyCraftsman with the isMessage extra, and system messages do nothing.
		if("订单消息".equals(message.getVocationStr())){//个人
			if(message.getXiaoXiDingDan() != null){
				acceptancePhase(message);
			}
		}else if("工匠申请消息".equals(message.getVocationStr())){
			intent.putExtra("isMessage", true);
			startActivity(intent.setClass(MessageCenterActivity.this , ApplyCraftsman.class));//跳转到工匠申请界面
		}else if("系统消息".equals(message.getVocationStr())){
			
		}
	}
	/**
	 * 工匠身份点击事件
	 * @param message
	 */
	private void craftsman(Message message){
		// For vocation 2 with an attached order and acceptance status 2, the role picks which
		// evaluation status counts: getUserPingJiaStatus for a craftsman,
		// getGongJiangPingJiaStatus otherwise. A value of 2 puts the order in app().data and opens
		// OrderEvaluateActivity; 1 opens EvaluationManagementActivity.
		if(2 == message.getVocation()){
			
			if(message.getXiaoXiDingDan() != null){
				int status = message.getXiaoXiDingDan().getYanShouStatus();

				if(status == 2){
					
					if(app().getCurrentUser().isCraftsman() && message.getXiaoXiDingDan().getUserPingJiaStatus() == 2){
						app().data = message.getXiaoXiDingDan();
						intent.setClass(getApplicationContext(), OrderEvaluateActivity.class);//跳转到评价界面
						startActivity(intent);
						L.i("是工匠且getUserPingJiaStatus()=" +message.getXiaoXiDingDan().getUserPingJiaStatus());
					}else if(app().getCurrentUser().isCraftsman() && message.getXiaoXiDingDan().getUserPingJiaStatus() == 1){
						getIntent().putExtra("isMessage", true);
						getIntent().setClass(getApplicationContext(), EvaluationManagementActivity.class);
						startActivity(getIntent());//跳转到查看评价
						L.i("是工匠且getUserPingJiaStatus()=" +message.getXiaoXiDingDan().getUserPingJiaStatus());
					}
					
					if(!app().getCurrentUser().isCraftsman() && message.getXiaoXiDingDan().getGongJiangPingJiaStatus() == 2){
						
						app().data = message.getXiaoXiDingDan();
						intent.setClass(getApplicationContext(), OrderEvaluateActivity.class);
						startActivity(intent);//跳转到个人评价工匠odd界面；
						L.i("是个人身份且getgetGongJiangPingJiaStatus()=" +message.getXiaoXiDingDan().getGongJiangPingJiaStatus());
					}else if(!app().getCurrentUser().isCraftsman() && message.getXiaoXiDingDan().getGongJiangPingJiaStatus() == 1){
						getIntent().putExtra("isMessage", true);
						getIntent().setClass(getApplicationContext(), EvaluationManagementActivity.class);
						startActivity(getIntent());//跳转到查看评价
						L.i("是个人身份且getgetGongJiangPingJiaStatus()=" +message.getXiaoXiDingDan().getGongJiangPingJiaStatus());
					}

				}else if(2 == message.getVocation()){
					app().data = message.getXiaoXiDingDan();
					intent.setClass(getApplicationContext(), OrderGoPay.class);//跳转订单详情
					startActivity(intent);
					if(message.getXiaoXiDingDan()!=null){
						OrderInformation order = message.getXiaoXiDingDan();
						L.i("跳转到订单详情状态=" + order.getOrderStatus());
						L.i("施工状态="+order.getShiGongStatus());
					}
				}
			}
		}else if(3 == message.getVocation()){
			// Vocation 3 needs a uuid; a fresh Intent carries it with isMessage to ApplyCraftsman,
			// so the shared intent field is left untouched.
			if(!TextUtils.isEmpty(message.getUuid())){
				Intent intent=new Intent();
				intent.putExtra("isMessage", true);
				intent.putExtra("uuid", message.getUuid());
				startActivity(intent.setClass(MessageCenterActivity.this, ApplyCraftsman.class));//跳转到工匠申请界面
				L.i("message.getVocationStr()+message.getUuid()+已跳转");
			}
		}
	}
	/**
	 *个人验收阶段
	 */
	private void acceptancePhase(Message message){
		if(message != null){	
		// Status 2 opens the evaluation screen, status 1 does nothing, and any other status is
		// passed on to orderMessage.
		int status = message.getXiaoXiDingDan().getYanShouStatus();
			if(status == 2){
				
				app().data = message.getXiaoXiDingDan();
				intent.setClass(getApplicationContext(), OrderEvaluateActivity.class);//跳转到个人评价工匠odd界面；
				startActivity(intent);
				
			}else if(status == 1){
				
			}else{
				orderMessage(message,status);
			}
		}
	}
	private void orderMessage(Message message,int status){
		// Statuses 0 and 3 do nothing; otherwise only an order status of 2 opens OrderGoPay.
		if(status == 0 ||status == 3){
			
		}else if(message.getXiaoXiDingDan().getOrderStatus() == 2){
			app().data = message.getXiaoXiDingDan();
			intent.setClass(getApplicationContext(), OrderGoPay.class);
			startActivity(intent);
		}
	}
	/**
	 * 加载消息数据（从messageNumber开始，每次6条）
	 */
	private void initData(){
		// Without a current user no request is made.
		if(app().getCurrentUser() != null){
			JSONObject jo = new JSONObject();
			try {
				JSONObject oneUser = new JSONObject();
				oneUser.put("receiveUser", app().getCurrentUser().getUserUuid());
				jo.put("oneUser", oneUser);
				JSONObject pagination = new JSONObject();
				// The page starts at messageNumber and holds at most 6 messages; the same 6 is
				// used in requestSuccess to detect the last page.
				pagination.put("offset", messageNumber);
				pagination.put("limit", 6);
				jo.put("pagination", pagination);
				jo.put("resultMode", "full");
				jo.put("modelType", "message");
				Log.i(getClass().getSimpleName(), jo.toString());
				// Added after the log line, so the logged JSON does not include the session id.
				jo.put("sessionID", app().getSessionToken().getSessionID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startRequest(Config.SEARCH_DATA, jo, !isFlushEnd, 0);
		}
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		Log.i(getClass().getSimpleName(), result.toString());
		// A pull-down reply replaces the list: old items are cleared and the offset is reset
		// before the new page is appended.
		if (isPulldown) {
			mData.clear();
			mAdapter.setData(mData);
			messageNumber = 0;
			mPullList.onRefreshComplete();
			isPulldown = false;
		}
		JSONArray ja;
		try {
			ja = result.getJSONArray("data");
			if (ja.length() > 0) {
				// A short page ends paging: 4 items set isFlushEnd to true, so onFlush is ignored
				// afterwards, while 6 items set it to false so the next page can load. An empty
				// array leaves the flag as onFlush set it (true), which also stops further loads.
				if ((ja.length() < 6)) {
					isFlushEnd = true;
				} else {
					isFlushEnd = false;
				}
				Message ms;
				for (int i = 0; i < ja.length(); i++) {
					ms = Message.parseJSONObject(ja.getJSONObject(i));
					if (ms != null) {
						mData.add(ms);
					}
				}	
				mAdapter.setData(mData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		// Clearing both flags and the refresh indicator lets a later scroll or pull-down try
		// again.
		isFlushEnd = false;
		isPulldown = false;
		mPullList.onRefreshComplete();
		NormalTools.toastHint(getApplicationContext(), "数据加载失败");
	}

}
