/*
 * A full-screen dialog that pages through images given as URLs in a ViewPager, with a row of radio
 * buttons as a page indicator. init inflates the layout, makes the window transparent, builds one
 * radio button per URL and attaches the adapter, which creates one TouchImageView per page, loaded
 * through the application's image loader. Page changes check the matching radio button. Taps on
 * any image share the isSingClick counter with mHandler, which dismisses the dialog only when the
 * 200 ms window saw exactly one tap.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class ProductorDialog extends Dialog {
	private Context context;
	private  View mView;
	private ViewPager mPager;
	private int durentTime;
	private String[] images;
	private ImagePagerAdapter mAdapter;
	private RadioGroup radioGroup;
	int dd = 0;
	TextView text;
	// A single tap dismisses the dialog; further taps within 200 ms cancel the dismiss
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			// For example, two taps inside 200 ms leave the count at 2, so the delayed message
			// only resets it and the dialog stays open.
			if(isSingClick==0)
			{
				isSingClick++;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(100);
					}
				}, 200);
			}else {
				 isSingClick++;
			}
		}	
	};
	private ViewPager.OnPageChangeListener pageChange=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			check(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	private  int  isSingClick=0;
	 /**
	  * Only message 100 is handled, and both branches reset the counter to 0 so the next tap
	  * starts a fresh window.
	  */
	 Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 if (msg.what==100) {
				if(isSingClick==1)
				{
					dismiss();
					isSingClick=0;
				}else {
					 isSingClick=0;
				}
			}
		 };
	 };
	public ProductorDialog(Context context, final String[] imageUrls) {
		super(context);
		this.context=context;
		// Starts on the first page.
		init(context,imageUrls,0);
	}
	public ProductorDialog(Context context, final String[] imageUrls,int current) {
		super(context);
		this.context=context;
		init(context,imageUrls,current);
	}
	/**
	 * When the page actually changes, the ViewPager fires onPageSelected, which also moves the
	 * indicator.
	 */
	public void setCurrentPager(int current){
		mPager.setCurrentItem(current);
		
	}
	@SuppressLint("InflateParams")
	private void init(final Context context, final String[] imageUrls,int current) {
		// The adapter reads this field, so it must be set before the adapter is attached.
		images = imageUrls;
	 mView= LayoutInflater.from(context).inflate(R.layout.activity_grally,null);	
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		setContentView(mView);	
		Window window=getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		// findView searches the inflated mView, so it only works after the inflate above.
		mPager=(ViewPager)findView(R.id.gallery_view);		
		radioGroup=(RadioGroup)findView(R.id.productor_ring);
		// Indicator buttons are created before any check call, so their ids exist when they are
		// checked.
		addDian(imageUrls.length);
		mAdapter = new ImagePagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChange);
		mPager.setCurrentItem(current);
		// Checked explicitly because setting the item that is already current (such as 0) does not
		// fire onPageSelected.
		radioGroup.check(current+100);
	}
	/**
	 * Passing true hides the indicator row, and false shows it.
	 */
	public void setRadioGroup(boolean isVisi)
	{
		if (isVisi) {
			radioGroup.setVisibility(View.GONE);
		}else{
			radioGroup.setVisibility(View.VISIBLE);
		}
	}
	// Indicator radio buttons use the page index offset by 100 as their id
	private void check(int postion){
		radioGroup.check(postion+100);
	}
	
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			TouchImageView mImage=new TouchImageView(getContext());
			mImage.setImageUrl(images[position], LuBanApplication.getAppInstance().getImageLoader());
			// Offsetting by 1000 keeps image ids apart from indicator ids (100 + index) and lets
			// destroyItem find the view again, for example page 2 becomes id 1002.
			mImage.setId(position+1000);
			mImage.setOnClickListener(listener);
			container.addView(mImage);
			return mImage;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			// The page view is looked up by its id instead of using the passed object.
			container.removeView(container.findViewById(position+1000));
			
		}
	
	}
	public void addDian(int count){
		for (int i = 0; i < count; i++) {

			radioGroup.addView(addRadioButton(i));	
		}
	}
	public RadioButton addRadioButton(int i){
		 // A fixed 50 by 50 size in raw pixels, not scaled by density.
		 ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(50,50);
		RadioButton radioButton=new RadioButton(context);
		radioButton.setLayoutParams(params);
		radioButton.setBackgroundResource(R.drawable.selector_productor);
		// An empty drawable hides the default radio circle, so only the selector background shows
		// the checked state.
		radioButton.setButtonDrawable(new BitmapDrawable());
		radioButton.setLayoutParams(params);
		radioButton.setChecked(false);
		radioButton.setId(i+100);
		return radioButton;		
	}
	private View findView(int id) {
		return mView.findViewById(id);
	}

    public int dp(float f) {
        // Rounds to the nearest pixel, for example 3 at density 1.5 gives 4.5 + 0.5 = 5.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);
    }
    
    @Override
    public void show() {
    	super.show();
    	
    }
}
