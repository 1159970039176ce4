package cn.gj580.luban.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.gj580.luban.R;

/**
 * 下拉刷新的 ListView：第一行是刷新头（所以条目位置要减 1）。列表在顶部时向下拉，
 * 头部完全露出后松手即刷新，调用 OnRefreshListener.onRefresh()，数据加载完后调用 onRefreshComplete()。
 */
public class FlushListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;		// 头部收起
	private static final int PULL = 1;		// 下拉中，未到松手刷新的距离
	private static final int RELEASE = 2;	// 已拉够，松手刷新
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips, lastUpdated;
	private int headerHeight;
	private int state = DONE;
	private boolean tracking;
	private float startY;
	private long lastUpdateTime;
	private OnRefreshListener refreshListener;

	public FlushListView(Context context) {
		super(context);
		init(context);
	}

	public FlushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlushListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.layout_listview_push_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.lvHeaderArrowIv);
		progress = (ProgressBar) header.findViewById(R.id.lvHeaderProgressBar);
		tips = (TextView) header.findViewById(R.id.lvHeaderTipsTv);
		lastUpdated = (TextView) header.findViewById(R.id.lvHeaderLastUpdatedTv);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		lastUpdated.setText("最近更新：无");
		setState(DONE, 0);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 正在刷新（头部显示进度） */
	public boolean isFlushing() {
		return state == REFRESHING;
	}

	/** 最近一次加载完成的时间（毫秒），从未加载为 0 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/** 加载结束：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		lastUpdateTime = System.currentTimeMillis();
		lastUpdated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(lastUpdateTime)));
		setState(DONE, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = false;
			if (atTop()) {
				tracking = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (!tracking && atTop()) {
				tracking = true;
				startY = ev.getY();
			}
			float pull = (ev.getY() - startY) / RATIO;
			if (tracking && (pull > 0 || state != DONE)) {
				if (state == DONE) {
					// 开始下拉：取消列表自身的按下/滚动
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (pull <= 0) {
					setState(DONE, 0);
				} else {
					setState(pull >= headerHeight ? RELEASE : PULL, (int) pull);
					setSelection(0);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (state == RELEASE) {
				setState(REFRESHING, headerHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				return true;
			} else if (state == PULL) {
				setState(DONE, 0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * @param shown 头部露出的高度
	 */
	private void setState(int newState, int shown) {
		state = newState;
		header.setPadding(0, shown - headerHeight, 0, 0);
		arrow.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(newState == RELEASE ? 180 : 0);
		progress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		switch (newState) {
		case RELEASE:
			tips.setText("松开刷新");
			break;
		case REFRESHING:
			tips.setText("正在刷新...");
			break;
		default:
			tips.setText("下拉刷新");
			break;
		}
	}
}
