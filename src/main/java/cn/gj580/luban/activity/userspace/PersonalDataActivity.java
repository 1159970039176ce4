/*
 * Shows and edits the signed-in user's profile: onCreate binds the views, applies the icon
 * typeface and placeholder texts, then fills them from app().getCurrentUser(), showing the
 * craftsman-only block only for craftsmen. Tapping a row either opens a sub-screen with request
 * code 100 to 103, whose result comes back through onActivityResult and is sent to
 * Config.UPDATE_INFORMATION, or starts a third-party bind through a LoginBind subclass, which
 * flows through handleMessage, startRequest with tag 58 and requestSuccess. A new avatar arrives
 * via the handler given to Bimp.loading and is uploaded by uploadedPictures. The activity-wide
 * intent is reused for several launches, dialog is the shared progress popup, backups carries a
 * pending real name until tag 4 succeeds, and isChangeUserInfo decides whether onDestroy writes
 * the user cache.
 */
package cn.gj580.luban.activity.userspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.ProductorBigPictureActivity;
import cn.gj580.luban.activity.userspace.secondary.UpdateGenderActivity;
import cn.gj580.luban.activity.userspace.secondary.UpdateNicknameActivity;
import cn.gj580.luban.bean.User;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.LoginBind;
import cn.gj580.luban.tools.LoginBindQQ;
import cn.gj580.luban.tools.LoginBindWeiBo;
import cn.gj580.luban.tools.LoginBindWinXin;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.tools.UploadImage;
import cn.gj580.luban.ui.CameraPopupWindow;
import cn.gj580.luban.ui.LuBanProgressPopup;
import cn.gj580.luban.ui.MyImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.FileNotFoundException;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 * 
 */
public class PersonalDataActivity extends BaseActivity {
	/**
	 * 图标类型
	 */
	private Typeface tf;
	/**
	 * 拍照弹出窗
	 */
	private CameraPopupWindow popupWindow;
	/**
	 * 返回按钮
	 */
	private TextView mReturn;
	/**
	 * 跳转用Intent
	 */
	private Intent intent;
	/**
	 * 数据修改进度弹窗
	 */
	LuBanProgressPopup dialog;

	/**
	 * 工匠专有资料
	 */
	private LinearLayout craftsmanData_LLayout;
	/**
	 * 头像控件
	 */
	private MyImageView personalData_header;
	/**
	 * 昵称
	 */
	private TextView personalData_nickname_txt;
	/**
	 * 账号
	 */
	private TextView personalData_accountNumber_txt;
	/**
	 * 性别选择
	 */
	private TextView personalData_gender_txt;
	/**
	 * 真实姓名
	 */
	private TextView personalData_realName_txt;
	/**
	 * 手机号文本
	 */
	private TextView personalData_pinlessPhone_txt;
	/**
	 * 微信绑定文本
	 */
	private TextView personalData_WeChat_txt;
	/**
	 * qq绑定文本
	 */
	private TextView personalData_qq_txt;
	/**
	 * 微博绑定文本
	 */
	private TextView weiBoText;
	/**
	 * 技能工种
	 */
	private TextView personalData_labourType_rightTxt;
	/**
	 * 个人技能等级
	 */
	private TextView personalData_skillGrade_rightTxt;
	/**
	 * 资格证
	 */
	private TextView personalData_aptitude_txt;
	/**
	 * 从业时间
	 */
	private TextView personalData_tradeTime_txt;
	/**
	 * 工服照文本
	 */
	private TextView personalData_icon_frockPhotograph_rightTxt;

	/**
	 * 入驻时间
	 */
	private TextView personalData_enterTime_txt;

	/**
	 * 工匠等级文本
	 */
	private TextView personalData_craftsmanGrade_txt;
	/**
	 * 工匠评审文本
	 */
	private TextView personalData_craftsmanAppraisal_txt;
	/**
	 * 工服预览
	 */
	private MyImageView personalData_frockPhotograph;
	/**
	 * 微博绑定布局
	 */
	private View useoSpace_guarakntee_RLayout;
	/**
	 * 更换头像文本图标
	 */
	private TextView personalData_Icon_headP_rightTxt;
	/**
	 * 默认头像图标
	 */
	private TextView personalData_Icon_user_rightTxt;
	/**
	 * 账号图标
	 */
	private TextView personalData_icon_accountNumber_rightTxt;
	/**
	 * 性别选择图标
	 */
	private TextView personalData_icon_gender_rightTxt;
	/**
	 * 真实姓名图标样式
	 */
	private TextView personalData_icon_realName_rightTxt;
	/**
	 * 手机号图标
	 */
	private TextView personalData_Icon_pinlessPhone_rightTxt;
	/**
	 * 微信图标
	 */
	private TextView personalData_Icon_WeChat_rightTxt;
	/**
	 * qq 图标
	 */
	private TextView personalData_icon_QQ_rightTxt;
	/**
	 * 微博图标
	 */
	private TextView personalData_icon_microblog_rightTxt;
	/**
	 * 资格证图标
	 */
	private TextView personalData_icon_aptitude_rightTxt;
	/**
	 * 保证金图标文本
	 */
	private TextView userSpcace_Icon_guarantee_rightTxt;
	/**
	 * 头像点击布局部
	 */
	private LinearLayout personalData_headP_LLayout;

	/**
	 * 手机号点击布局
	 */
	private LinearLayout personalData_pinlessPhone_LLayout;
	/**
	 * 微信绑定布局
	 */
	private RelativeLayout personalData_WeChat_RLayout;
	/**
	 * qq绑定布局
	 */
	private RelativeLayout personalData_qq_RLayout;
	/**
	 * 真实名称布局
	 */
	private RelativeLayout personalData_realName_RLayout;
	/**
	 * 昵称布局
	 */
	private RelativeLayout personalData_nickname_RLayout;
	/**
	 * 账号布局
	 */
	private RelativeLayout personalData_accountNumber_RLayout;
	/**
	 * 性别布局
	 */
	private RelativeLayout personalData_gender_RLayout;
	/**
	 * 资格证布局
	 */
	private RelativeLayout usearSpace_aptitude_RLayout;
	/**
	 * 数据是否修改
	 */
	private boolean isChangeUserInfo;
	/**
	 * 第三方账号绑定
	 */
	private LoginBind mLoginBind;
	/**
	 * 绑定接收到json
	 */
	private JSONObject mBindJson;

	/**
	 * The order matters: findById must run first because initView dereferences every view field,
	 * and initView must come before initShow so the real user data overwrites the placeholders
	 * rather than the reverse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_data);
		// The launching Intent is kept and later reused as the Intent for the gender, real-name
		// and picture-viewer launches, so extras put by one launch stay on it for the next.
		intent = getIntent();
		// The same typeface is applied again in showCraftsmanInfo, so it must be loaded before
		// initShow runs.
		tf = NormalTools.getIconTypeface(this);
		findById();
		initView();
		/* 判断是否是工匠 显示个人资料 */
		initShow();
	}

	/**
	 * Sets up the static state of the screen: icon glyph views get the icon typeface, every
	 * clickable row shares the single onClick listener which switches on the view id, and the text
	 * rows get defaults that initShow may replace.
	 */
	private void initView() {
		mReturn.setTypeface(tf);
		personalData_Icon_headP_rightTxt.setTypeface(tf);
		personalData_Icon_user_rightTxt.setTypeface(tf);
		personalData_icon_accountNumber_rightTxt.setTypeface(tf);
		personalData_icon_gender_rightTxt.setTypeface(tf);
		personalData_icon_realName_rightTxt.setTypeface(tf);
		personalData_Icon_pinlessPhone_rightTxt.setTypeface(tf);
		personalData_Icon_WeChat_rightTxt.setTypeface(tf);
		personalData_icon_QQ_rightTxt.setTypeface(tf);
		personalData_icon_microblog_rightTxt.setTypeface(tf);
		personalData_icon_frockPhotograph_rightTxt.setTypeface(tf);
		personalData_icon_aptitude_rightTxt.setTypeface(tf);
		userSpcace_Icon_guarantee_rightTxt.setTypeface(tf);

		mReturn.setOnClickListener(onClick);
		personalData_headP_LLayout.setOnClickListener(onClick);
		personalData_gender_RLayout.setOnClickListener(onClick);
		personalData_pinlessPhone_LLayout.setOnClickListener(onClick);
		// Hidden by default; showCraftsmanInfo turns it back on only when the user has craftsman
		// information.
		craftsmanData_LLayout.setVisibility(View.GONE);
		personalData_realName_RLayout.setOnClickListener(onClick);
		personalData_nickname_RLayout.setOnClickListener(onClick);
		personalData_accountNumber_RLayout.setOnClickListener(onClick);
		personalData_WeChat_RLayout.setOnClickListener(onClick);
		personalData_qq_RLayout.setOnClickListener(onClick);
		useoSpace_guarakntee_RLayout.setOnClickListener(onClick);
		usearSpace_aptitude_RLayout.setOnClickListener(onClick);
		// 设置默认文本
		personalData_nickname_txt.setText("未填写");
		personalData_accountNumber_txt.setText("未绑定");
		personalData_gender_txt.setText("未选择");
		personalData_realName_txt.setText("");
		personalData_pinlessPhone_txt.setText("");
		personalData_labourType_rightTxt.setText("");
		personalData_skillGrade_rightTxt.setText("未认证");
		personalData_aptitude_txt.setText("资格证");
		personalData_tradeTime_txt.setText("");
		personalData_tradeTime_txt.setText("");
		personalData_enterTime_txt.setText("");
		personalData_craftsmanGrade_txt.setText("未认证");
		personalData_craftsmanAppraisal_txt.setText("未评审");
	}

	/**
	 * Each cast must match the widget type declared in activity_user_personal_data, or a
	 * ClassCastException is thrown at start-up; the guarantee row is kept as a plain View because
	 * only a click listener is set on it.
	 */
	private void findById() {
		craftsmanData_LLayout = (LinearLayout) findViewById(R.id.craftsmanData_LLayout);
		mReturn = (TextView) findViewById(R.id.personalData_return);
		personalData_Icon_headP_rightTxt = (TextView) findViewById(R.id.personalData_Icon_headP_rightTxt);
		personalData_Icon_user_rightTxt = (TextView) findViewById(R.id.personalData_Icon_user_rightTxt);
		personalData_icon_accountNumber_rightTxt = (TextView) findViewById(R.id.personalData_icon_accountNumber_rightTxt);
		personalData_icon_gender_rightTxt = (TextView) findViewById(R.id.personalData_icon_gender_rightTxt);
		personalData_icon_realName_rightTxt = (TextView) findViewById(R.id.personalData_icon_realName_rightTxt);
		personalData_Icon_pinlessPhone_rightTxt = (TextView) findViewById(R.id.personalData_Icon_pinlessPhone_rightTxt);
		personalData_Icon_WeChat_rightTxt = (TextView) findViewById(R.id.personalData_Icon_WeChat_rightTxt);
		personalData_icon_QQ_rightTxt = (TextView) findViewById(R.id.personalData_icon_QQ_rightTxt);
		personalData_icon_microblog_rightTxt = (TextView) findViewById(R.id.personalData_icon_microblog_rightTxt);
		personalData_icon_frockPhotograph_rightTxt = (TextView) findViewById(R.id.personalData_icon_frockPhotograph_rightTxt);
		personalData_icon_aptitude_rightTxt = (TextView) findViewById(R.id.personalData_icon_aptitude_rightTxt);
		userSpcace_Icon_guarantee_rightTxt = (TextView) findViewById(R.id.userSpcace_Icon_guarantee_rightTxt);

		personalData_header = (MyImageView) findViewById(R.id.personalData_header);
		personalData_nickname_txt = (TextView) findViewById(R.id.personalData_nickname_txt);
		personalData_accountNumber_txt = (TextView) findViewById(R.id.personalData_accountNumber_txt);
		personalData_gender_txt = (TextView) findViewById(R.id.personalData_gender_txt);
		personalData_realName_txt = (TextView) findViewById(R.id.personalData_realName_txt);
		personalData_pinlessPhone_txt = (TextView) findViewById(R.id.personalData_pinlessPhone_txt);
		personalData_labourType_rightTxt = (TextView) findViewById(R.id.personalData_labourType_rightTxt);
		personalData_skillGrade_rightTxt = (TextView) findViewById(R.id.personalData_skillGrade_rightTxt);
		personalData_aptitude_txt = (TextView) findViewById(R.id.personalData_aptitude_txt);
		personalData_tradeTime_txt = (TextView) findViewById(R.id.personalData_tradeTime_txt);
		personalData_WeChat_txt = (TextView) findViewById(R.id.personalData_WeChat_txt);
		personalData_qq_txt = (TextView) findViewById(R.id.personalData_qq_txt);
		// The text for the bind state of the useoSpace_guarakntee_RLayout row comes from this id,
		// and weiBoBind compares it against "未绑定".
		weiBoText = (TextView) findViewById(R.id.userSbpace_if_txt);
		personalData_headP_LLayout = (LinearLayout) findViewById(R.id.personalData_headP_LLayout);

		personalData_pinlessPhone_LLayout = (LinearLayout) findViewById(R.id.personalData_pinlessPhone_LLayout);
		personalData_WeChat_RLayout = (RelativeLayout) findViewById(R.id.personalData_WeChat_RLayout);
		personalData_qq_RLayout = (RelativeLayout) findViewById(R.id.personalData_qq_RLayout);
		useoSpace_guarakntee_RLayout = findViewById(R.id.useoSpace_guarakntee_RLayout);

		personalData_frockPhotograph = (MyImageView) findViewById(R.id.personalData_frockPhotograph);
		personalData_enterTime_txt = (TextView) findViewById(R.id.personalData_enterTime_txt);
		personalData_craftsmanGrade_txt = (TextView) findViewById(R.id.personalData_craftsmanGrade_txt);
		personalData_craftsmanAppraisal_txt = (TextView) findViewById(R.id.personalData_craftsmanAppraisal_txt);
		personalData_realName_RLayout = (RelativeLayout) findViewById(R.id.personalData_realName_RLayout);
		personalData_nickname_RLayout = (RelativeLayout) findViewById(R.id.personalData_nickname_RLayout);
		personalData_accountNumber_RLayout = (RelativeLayout) findViewById(R.id.personalData_accountNumber_RLayout);
		personalData_gender_RLayout = (RelativeLayout) findViewById(R.id.personalData_gender_RLayout);
		usearSpace_aptitude_RLayout = (RelativeLayout) findViewById(R.id.usearSpace_aptitude_RLayout);
	}

	/**
	 * Does nothing when no user is signed in; for a craftsman showCraftsmanInfo is chosen, and it
	 * calls showUserinfo itself, so the shared fields are filled on both paths.
	 */
	private void initShow() {
		if (app().getCurrentUser() != null) {
			if (app().getCurrentUser().isCraftsman()) {
				showCraftsmanInfo();
			} else {
				showUserinfo();
			}
		}
	}

	/**
	 * 普通用户信息
	 */
	private void showUserinfo() {
		// Fills the fields every user has; the texts written for the WeChat, QQ and microblog rows
		// also decide later whether tapping those rows starts a bind, since the bind methods only
		// act on the exact text "未绑定".
		if (app().getCurrentUser() != null) {
			User currentUser = app().getCurrentUser();
			// 个人资料默认账号是用户名
			if (!TextUtils.isEmpty(currentUser.getUserInformation()
					.getPhoneNumber())) {
				// With a phone number the account row shows that number and the phone row reads
				// "已绑定" with its arrow hidden; without one the account row falls back to the user
				// name and the phone row reads "未绑定".
				personalData_accountNumber_txt.setText(currentUser
						.getUserInformation().getPhoneNumber());
				personalData_pinlessPhone_txt.setText("已绑定");
				personalData_Icon_pinlessPhone_rightTxt
						.setVisibility(View.INVISIBLE);
			} else {
				personalData_accountNumber_txt.setText(currentUser.getName());
				personalData_pinlessPhone_txt.setText("未绑定");
			}

			if (currentUser.getUserInformation() != null) {
				if (currentUser.getUserInformation().getRealName() != null) {
					personalData_realName_txt.setText(currentUser
							.getUserInformation().getRealName());
					personalData_icon_realName_rightTxt
							.setVisibility(View.INVISIBLE);
				}
				if (currentUser.getUserInformation().getGender() != null) {
					// Gender is stored as the string "0" or "1", matching what updateUserSex saves
					// with String.valueOf(sex); any other value leaves the "未选择" placeholder in
					// place.
					if ("0".equals(currentUser.getUserInformation().getGender())) {
						personalData_gender_txt.setText("男");
					} else if ("1".equals(currentUser.getUserInformation()
							.getGender())) {
						personalData_gender_txt.setText("女");
					}
				}
				if (currentUser.getUserInformation().getBirthday() != null) {
					// The birthday is written into the enter-time view; for a craftsman
					// showCraftsmanInfo later overwrites that same view with the entry time.
					String birthday = DateTools.getTimeToDay(currentUser
							.getUserInformation().getBirthday());
					personalData_enterTime_txt.setText(birthday);
				}
				// For a craftsman the header shows the frock photograph instead of the head
				// portrait; with no frock photograph the header row loses its click listener, so
				// neither the picture viewer nor the avatar popup can be opened. The change arrow
				// is hidden for craftsmen in both cases.
				if (app().getCurrentUser().isCraftsman()) {
					if (!TextUtils.isEmpty(app().getCurrentUser()
							.getCraftsmanInformation().getFrockPhotograph())) {
						personalData_header.setImageUrl(currentUser
								.getCraftsmanInformation()
								.getFrockPhotograph(), app().getImageLoader());
					} else {
						personalData_headP_LLayout.setOnClickListener(null);
					}
					personalData_Icon_headP_rightTxt
							.setVisibility(View.INVISIBLE);
				} else {
					// 头像
					if (currentUser.getUserInformation().getHeadPortrait() != null) {
						personalData_header.setImageUrl(currentUser
								.getUserInformation().getHeadPortrait(), app()
								.getImageLoader());
					}
				}
				if (currentUser.getUserInformation().getNickname() != null) {
					personalData_nickname_txt.setText(currentUser
							.getUserInformation().getNickname());
				}
				// A non-null account id marks the account as bound; the row shows its nickname
				// through showBindTextView and the arrow is hidden.
				if (currentUser.getUserInformation().getWeChat() != null) {
					showBindTextView(personalData_WeChat_txt, currentUser
							.getUserInformation().getWeixinNiCheng());
					personalData_Icon_WeChat_rightTxt
							.setVisibility(View.INVISIBLE);
				} else {
					personalData_WeChat_txt.setText("未绑定");
				}
				if (currentUser.getUserInformation().getQqId() != null) {
					showBindTextView(personalData_qq_txt, currentUser
							.getUserInformation().getQQNiCheng());
					personalData_icon_QQ_rightTxt.setVisibility(View.INVISIBLE);
				} else {
					personalData_qq_txt.setText("未绑定");
				}
				if (currentUser.getUserInformation().getMicroblog() != null) {
					personalData_icon_microblog_rightTxt
							.setVisibility(View.INVISIBLE);
					showBindTextView(weiBoText, currentUser.getUserInformation()
							.getWeiboNiCheng());
				} else {
					weiBoText.setText("未绑定");
				}

				currentUser.getUserInformation().getAccountState();
			}
		}
	}

	/**
	 * 显示绑定文本
	 * 
	 * @param v
	 * @param nickname
	 */
	private void showBindTextView(TextView v, String nickname) {
		// Falls back to "已绑定" when the nickname is empty or too long; for example an 11-character
		// nickname is shown as is, while a 12-character one becomes "已绑定". Either result differs
		// from "未绑定", so the bind methods ignore later taps on that row.
		if (TextUtils.isEmpty(nickname) || nickname.length() >= 12) {
			v.setText("已绑定");
		} else {
			v.setText(nickname);
		}
	}

	/** 填充工匠专有数据 */
	private void showCraftsmanInfo() {
		// Runs only when craftsman information exists; showUserinfo is called first so the
		// craftsman values below win over the shared ones written into the same views.
		if (app().getCurrentUser().getCraftsmanInformation() != null) {
			User.CraftsmanInformation cI = app().getCurrentUser()
					.getCraftsmanInformation();
			showUserinfo();
			if (cI != null) {
				craftsmanData_LLayout.setVisibility(View.VISIBLE);
				// This arrow is hidden whether or not a frock photograph is present.
				personalData_icon_frockPhotograph_rightTxt
						.setVisibility(View.INVISIBLE);

				if (cI.getFrockPhotograph() != null) {
					personalData_icon_frockPhotograph_rightTxt
							.setVisibility(View.INVISIBLE);
					L.i(this.getClass().getSimpleName(),
							cI.getFrockPhotograph());

					personalData_frockPhotograph.setImageUrl(
							cI.getFrockPhotograph(), app().getImageLoader()); // 工服
				}

				if (!TextUtils.isEmpty(cI.getAptitude())) {
					// A non-empty aptitude shows the certification string rendered with the icon
					// typeface and hides the arrow; onClick then lets the row open the aptitude
					// picture.
					personalData_aptitude_txt.setText(getResources().getString(
							R.string.certification)); // 资格证
					personalData_aptitude_txt.setTypeface(tf);
					personalData_icon_aptitude_rightTxt
							.setVisibility(View.INVISIBLE);
				} else {
					personalData_aptitude_txt.setText("资格证");
				}
				// Both null and an empty string show "未评审"; any other value is formatted through
				// DateTools.getTimeToDay.
				if (cI.getCraftsmanAppraisal() != null) { // 工匠评审
					if (cI.getCraftsmanAppraisal().isEmpty()) {
						personalData_craftsmanAppraisal_txt.setText("未评审");
					} else {
						String time = DateTools.getTimeToDay(cI
								.getCraftsmanAppraisal());
						personalData_craftsmanAppraisal_txt.setText(time);
					}

				} else {
					personalData_craftsmanAppraisal_txt.setText("未评审");
				}

				// The grade text from the model is shown unchanged, even when null.
				personalData_craftsmanGrade_txt.setText(cI.getJiBieStr()); // 工匠等级

				// Replaces the birthday that showUserinfo put into this same view; an empty or
				// null entry time shows "未知入驻时间".
				if (TextUtils.isEmpty(cI.getRuZhuShiJian())) {// 入驻时间
					personalData_enterTime_txt.setText("未知入驻时间");
				} else {
					personalData_enterTime_txt.setText(DateTools
							.getTimeToDay(cI.getRuZhuShiJian()));
				}

				// Null and empty labour types both fall back to "无工种".
				if (cI.getLabourType() != null) { // 工种
					if (cI.getLabourType().isEmpty()) {
						personalData_labourType_rightTxt.setText("无工种");
					} else {
						personalData_labourType_rightTxt.setText(cI
								.getLabourType());
					}
				} else {
					personalData_labourType_rightTxt.setText("无工种");
				}

				if (TextUtils.isEmpty(cI.getSkillGrade())) {
					personalData_skillGrade_rightTxt.setText("未认证");
				} else {
					personalData_skillGrade_rightTxt.setText(cI.getSkillGrade()); // 技能等级
				}
				// An empty or null trade start time shows "未知从业时间"; otherwise the value is
				// formatted through DateTools.getTimeToDay.
				if (TextUtils.isEmpty(cI.getCongYeShiJian())) {
					personalData_tradeTime_txt.setText("未知从业时间");
				} else {
					personalData_tradeTime_txt.setText(DateTools
							.getTimeToDay(cI.getCongYeShiJian()));
				}// 从业时间
			}

		}
	}

	/**
	 * 修改真实名称
	 */
	private void modificationRealName() {
		// The "isRealName" extra makes UpdateNicknameActivity act as the real-name editor; the
		// reply must come back with request and result code 103 to reach updateRealName in
		// onActivityResult.
		intent.putExtra("isRealName", "isRealName");
		intent.setClass(this, UpdateNicknameActivity.class);
		startActivityForResult(intent, 103);
	}

	/**
	 * 由于结果返回会刷新界面，因此需要的必要数据（每次用完为null）
	 */
	private String backups;

	/**
	 * 微信绑定
	 */
	private void weiXinBind() {
		// Starts a WeChat bind only while the row still reads "未绑定", so a bound account cannot be
		// rebound from here. mLoginBind is kept so onActivityResult and onResume can forward
		// events to it, and requestSuccess uses its runtime type to know which account was bound.
		if ("未绑定".equals(personalData_WeChat_txt.getText().toString())) {
			setProgressText("请等待.");
			showProgress();
			mLoginBind = new LoginBindWinXin(this) {
				@Override
				protected void checkExist(boolean isExist) {
					// If the remote account already belongs to someone, a toast is shown and both
					// the activity's popup and the bind object's dialog are closed; otherwise
					// getBindJson is handed the activity's mHandler, which is how the bind data
					// reaches handleMessage.
					if (isExist) {
						NormalTools
								.toastHint(PersonalDataActivity.this.getApplicationContext(), "该账号已经被绑定过");
						PersonalDataActivity.this.dialogDissmis();
						dissmissDialog();
					} else {
						getBindJson(PersonalDataActivity.this.mHandler);
					}
				}

				// Only the WeChat flow overrides onFail, and it closes the progress opened by
				// showProgress.
				@Override
				protected void onFail() {
					PersonalDataActivity.this.dismissProgress();
				}
			};
			mLoginBind.startLogin();
		}

	}

	/**
	 * qq绑定
	 */
	private void qqBind() {
		// Same flow as weiXinBind for a QQ account, gated on the QQ row text and without an onFail
		// override.
		if ("未绑定".equals(personalData_qq_txt.getText().toString())) {
			setProgressText("请等待.");
			showProgress();
			mLoginBind = new LoginBindQQ(this) {
				@Override
				protected void checkExist(boolean isExist) {
					if (isExist) {
						NormalTools
								.toastHint(PersonalDataActivity.this.getApplicationContext(), "该账号已经被绑定过");
						PersonalDataActivity.this.dialogDissmis();
						dissmissDialog();
					} else {
						getBindJson(PersonalDataActivity.this.mHandler);
					}
				}
			};
			mLoginBind.startLogin();
		}
	}

	/**
	 * 微博绑定
	 */
	private void weiBoBind() {
		// Same flow as weiXinBind for the microblog account, gated on weiBoText reading "未绑定".
		if ("未绑定".equals(weiBoText.getText().toString())) {
			setProgressText("请等待.");
			showProgress();
			mLoginBind = new LoginBindWeiBo(this) {
				@Override
				protected void checkExist(boolean isExist) {
					if (isExist) {
						NormalTools
								.toastHint(PersonalDataActivity.this.getApplicationContext(), "该账号已经被绑定过");
						PersonalDataActivity.this.dialogDissmis();
						dissmissDialog();
					} else {
						getBindJson(PersonalDataActivity.this.mHandler);
					}
				}
			};
			mLoginBind.startLogin();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// The bind object's data arrives here with a JSONObject in obj. The whole object is sent
		// first with tag 58, then the field is narrowed to its "stringAttributes" child so
		// requestSuccess can read the id and nickname keys directly; if that child is missing the
		// field keeps the whole object and requestSuccess falls back to "已绑定".
		case 1025:
			if (msg.obj != null) {
				mBindJson = (JSONObject) msg.obj;
				// 绑定后修改服务器数据
				startRequest(Config.UPDATE_INFORMATION, mBindJson, false,
						58);
				try {
					mBindJson = mBindJson.getJSONObject("stringAttributes");
				} catch (JSONException e) {
				}
			}
			break;
		}
	}

	/** 结果返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Showing the popup first also guarantees dialog is non-null before the dismiss calls
		// below.
		onstartNetworkRequests();
		if (mLoginBind != null) {
			mLoginBind.onActivityResultData(requestCode, resultCode, data);
		}
		// Each result check runs independently and every non-matching one dismisses the popup;
		// tracing a gender result (100, 100): the first block updates the label and starts
		// updateUserSex, then the 101 and 102 checks fall to their else branches and dismiss the
		// popup.
		if (requestCode == 100
				&& resultCode == 100) {
			// The default 0 applies when the extra is absent, so a missing value is treated as
			// "男".
			int sex = data.getIntExtra("sex", 0);
			if (sex == 0) {
				personalData_gender_txt.setText("男");
			} else {
				personalData_gender_txt.setText("女");
			}
			updateUserSex(sex);
		} else {
			dialog.dismiss();
		}

		if (requestCode == 101
				&& resultCode == 101) {
			String phone = data.getStringExtra("phone");
			updateUserPhone(phone);
		} else {
			dialog.dismiss();
		}
		if (requestCode == 102
				&& resultCode == 102) {
			String nickname = data.getStringExtra("nickname");
			updateNickname(nickname);
		} else {
			dialog.dismiss();
		}
		// requestSuccess tag 4 reads backups, so it must hold the new real name by the time that
		// callback runs; it is cleared there after use.
		if (requestCode == 103
				&& resultCode == 103) {
			// -------------------------实名制---------------------------
			updateRealName(data.getStringExtra("realName"));
			backups = data.getStringExtra("realName");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the progress popup lazily once and reuses it for every later request.
	 */
	private void onstartNetworkRequests() {
		if (dialog == null) {
			dialog = new LuBanProgressPopup(this, "数据修改中");
		}
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Resumes a pending WeChat bind only when the static isWXLogin flag is set and the current
		// bind object is a LoginBindWinXin.
		if (LoginBindWinXin.isWXLogin && mLoginBind != null
				&& mLoginBind instanceof LoginBindWinXin) {
			LoginBindWinXin winXin = (LoginBindWinXin) mLoginBind;
			winXin.onActivityRusume();
		}
		// The handler passed here is the one below that reads Bimp.bmp and Bimp.drr and uploads
		// the chosen picture.
		Bimp.loading(handler);
		// With no signed-in user the screen closes, since most handlers dereference
		// app().getCurrentUser() without a null check.
		if (app().getCurrentUser() == null) {
			finish();
		}
		super.onResume();
	}

	/* 界面点击事件 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personalData_return:// 返回
				finish();
				break;
			// A craftsman with a launch intent gets a viewer that shows the head portrait URL,
			// passed as a one-element array under "imag"; everyone else gets the avatar change
			// popup.
			case R.id.personalData_headP_LLayout:// 头像
				if (app().getCurrentUser().isCraftsman() && intent != null) {
					// 头像图片展示
					String[] head = { app().getCurrentUser()
							.getUserInformation().getHeadPortrait() };
					intent.putExtra("imag", head);
					intent.setClass(PersonalDataActivity.this,
							ProductorBigPictureActivity.class);
					startActivity(intent);
				} else {
					updateHeadPortrait();
				}
				break;
			// A fresh Intent is used here, so no extras from earlier launches reach the nickname
			// editor; code 102 routes the reply to updateNickname.
			case R.id.personalData_nickname_RLayout:// 昵称
				Intent in = new Intent(PersonalDataActivity.this,
						UpdateNicknameActivity.class);
				startActivityForResult(in, 102);
				break;
			case R.id.personalData_gender_RLayout:// 性别选择
				intent.setClass(PersonalDataActivity.this,
						UpdateGenderActivity.class);
				// The current label is passed as the starting choice: 0 only for "男", and 1 for
				// "女" as well as for the "未选择" placeholder.
				if ("男".equals(personalData_gender_txt.getText().toString())) {
					intent.putExtra("sex", 0);
				} else {
					intent.putExtra("sex", 1);
				}
				startActivityForResult(intent, 100);
				break;
			case R.id.personalData_realName_RLayout:// 真实名称
				// Real name can be set only once; after updateRealName succeeds the model holds a
				// non-null name and this row does nothing.
				if(app().getCurrentUser().getUserInformation().getRealName() == null){
				modificationRealName();
				}
				break;
			case R.id.personalData_WeChat_RLayout: // 绑定微信
				weiXinBind();
				break;
			case R.id.personalData_qq_RLayout: // 绑定QQ
				qqBind();
				break;
			case R.id.useoSpace_guarakntee_RLayout: // 微博绑定
				weiBoBind();
				break;
			case R.id.usearSpace_aptitude_RLayout:
				// Opens the viewer only for a non-empty aptitude picture, again reusing the shared
				// intent with the "imag" extra.
				if (!TextUtils.isEmpty(app().getCurrentUser()
						.getCraftsmanInformation().getAptitude())) {
					if (intent != null) {
						String[] aptitude = { app().getCurrentUser()
								.getCraftsmanInformation().getAptitude() };
						intent.putExtra("imag", aptitude);
						intent.setClass(PersonalDataActivity.this,
								ProductorBigPictureActivity.class);
						startActivity(intent);
						L.i(app().getCurrentUser().getCraftsmanInformation()
								.getAptitude());
					}
				}
				break;
			}
		}
	};

	/**
	 * Only logs the current head portrait URL; it throws if the user information or the portrait
	 * is null.
	 */
	private void dataUpupdate() {
		L.i(getClass().getSimpleName(), app().getCurrentUser()
				.getUserInformation().getHeadPortrait().toString());
	}

	/**
	 * 更换头像
	 */
	private void updateHeadPortrait() {
		// Bimp.maxLimit is set to 1 before the popup opens, which the handler relies on since it
		// only reads entry 0.
		Bimp.maxLimit = 1;
		if (popupWindow == null) {
			// The popup is built once, anchored on the change-avatar icon view, and reused on
			// later taps.
			popupWindow = new CameraPopupWindow(personalData_Icon_headP_rightTxt);
		}
		popupWindow.show();
	}

	/**
	 * Every pass shows Bimp.bmp entry 0 in the header and uploads the path at Bimp.drr index 0;
	 * when Bimp.bmp is empty the loop body never runs and nothing is uploaded.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			for (Bitmap bitmap : Bimp.bmp) {
				personalData_header.setImageBitmap(Bimp.bmp.get(0));
				String path = Bimp.drr.get(0);
				uploadedPictures(path);
			}
		};
	};

	/**
	 * 上传头像
	 * @param path
	 */
	private void uploadedPictures(final String path) {
		// On finish, a null reply or a reply without a "data" string shows "头像上传失败". On success
		// the stored portrait URL is rebuilt from the user's uuid via Config.getImageUrlByUuid
		// plus an "?r=" query, rather than taken from the reply, and isChangeUserInfo makes
		// onDestroy persist it.
		UploadImage upi = new UploadImage(path, true) {
			@Override
			protected void onSendFinish(String data) {
				L.i(getClass().getSimpleName(), String.valueOf(data));
				if (data != null) {
					try {
						JSONObject picture = new JSONObject(data);
						picture.getString("data");
						/* 服务器上的头像名固定为uuid */
						String headPortrait = new StringBuilder(Config
								.getImageUrlByUuid(app().getCurrentUser().getUserUuid()))
								.append("?r=").append("dfafdfgsgsgg")
								.toString();
						app().getCurrentUser().getUserInformation()
								.setHeadPortrait(headPortrait);
						isChangeUserInfo = true;
						L.i(getClass().getSimpleName(), headPortrait);
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "头像上传失败",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "头像上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// If prepare cannot open the file the FileNotFoundException is only printed, and no upload
		// or toast follows.
		try {
			upi.prepare();
			app().getRequestQueue().start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户性别
	 */
	private void updateUserSex(final int sex) {
		// 构造JSON请求
		JSONObject jsonRequest = new JSONObject();
		// Sends {uuid, sessionID, stringAttributes: {XingBie: sex}}; the label was already
		// switched in onActivityResult, so every failure path flips it back to the opposite value
		// (sex 0 reverts to "女", sex 1 to "男").
		try {
			jsonRequest.put("uuid", app().getCurrentUser().getUserUuid());
			jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject value = new JSONObject();
			value.put("XingBie", sex);
			jsonRequest.put("stringAttributes", value);

			L.i("PersonalDataActivity", value.toString());
		} catch (JSONException e1) {
			L.w("PersonalDataActivity", "e1.Cause:" + e1.getCause()
					+ e1.getMessage());
			e1.printStackTrace();
			if (sex == 0) {
				personalData_gender_txt.setText("女");
			} else {
				personalData_gender_txt.setText("男");
			}
		}

		// Volley's JsonObjectRequest posts the JSON body here because it is non-null; response and
		// error callbacks both end by dismissing the shared popup.
		Request<JSONObject> reqUpdateUser = new JsonObjectRequest(
				Config.UPDATE_INFORMATION, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.i("PersonalDataActivity", response.toString());
						int code;
						try {
							code = response.getInt("code");
							switch (code) {
							// Only code 1 stores the gender in the model, as "0" or "1", matching
							// how showUserinfo reads it back.
							case 1:// 返回码:执行成功
								app().getCurrentUser()
										.getUserInformation()
										.setGender(String.valueOf(sex));
								isChangeUserInfo = true;
								break;
							default:
								if (sex == 0) {
									personalData_gender_txt.setText("女");
								} else {
									personalData_gender_txt.setText("男");
								}
								dialog.dismiss();
								break;
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
							L.w("PersonalDataActivity",
									"cause:" + e.getCause() + e.getMessage());
							if (sex == 0) {
								personalData_gender_txt.setText("女");
							} else {
								personalData_gender_txt.setText("男");
							}
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "服务器异常",
								Toast.LENGTH_SHORT).show();
						L.w("PersonalDataActivity",
								"cause:" + error.getCause() + error.getMessage());
						if (sex == 0) {
							personalData_gender_txt.setText("女");
						} else {
							personalData_gender_txt.setText("男");
						}
						dialog.dismiss();
					}
				});
		// The request is queued on the application's shared queue and start() is called, since
		// this method does not go through BaseActivity.startRequest.
		app().addToRequestQueue(reqUpdateUser);
		app().getRequestQueue().start();
	}

	/**
	 * 修改真实姓名
	 */
	private void updateRealName(final String realName) {
		// 构造JSON对象
		JSONObject jsonRequest = new JSONObject();
		// Sends {uuid, sessionID, stringAttributes: {RealName}} via BaseActivity.startRequest with
		// tag 4, so the result arrives in requestSuccess or requestFaile under case 4; the model
		// and label change only there, using backups.
		try {
			jsonRequest.put("uuid", app().getCurrentUser().getUserUuid());
			jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject value = new JSONObject();
			value.put("RealName", realName); // 真实姓名
			jsonRequest.put("stringAttributes", value);
			L.i(getClass().getSimpleName(), value.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setProgressText("");
		startRequest(Config.UPDATE_INFORMATION, jsonRequest, true,
				4);
	}

	/**
	 * 更新用户手机号码
	 */
	private void updateUserPhone(final String phone) {
		// No server request is made here; the returned number is written straight into the phone
		// row and the model, so the row shows the raw number instead of the "已绑定" text used by
		// showUserinfo.
		personalData_pinlessPhone_txt.setText(phone);
		app().getCurrentUser().getUserInformation().setPhoneNumber(phone);
	}

	/**
	 * Sends {uuid, sessionID, stringAttributes: {NiCheng}}; the label changes only on code 1,
	 * while other codes, parse errors and network errors restore the model's nickname, so the row
	 * never shows an unsaved value.
	 */
	private void updateNickname(final String nickname) {
		backups = null;
		// 构造JSON请求
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("uuid", app().getCurrentUser().getUserUuid());
			jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject value = new JSONObject();
			value.put("NiCheng", nickname);
			jsonRequest.put("stringAttributes", value);

			L.i("PersonalDataActivity", value.toString());
		} catch (JSONException e1) {
			L.w("PersonalDataActivity", "e1.Cause:" + e1.getCause()
					+ e1.getMessage());
			e1.printStackTrace();
		}

		Request<JSONObject> reqUpdateUser = new JsonObjectRequest(
				Config.UPDATE_INFORMATION, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.i("PersonalDataActivity", response.toString());
						int code;
						try {
							code = response.getInt("code");
							switch (code) {
							case 1:// 返回码:执行成功
								personalData_nickname_txt.setText(nickname);
								app().getCurrentUser()
										.getUserInformation()
										.setNickname(nickname);
								isChangeUserInfo = true;
								backups = null;
								break;
							default:// 返回码:执行失败
								personalData_nickname_txt.setText(app()
										.getCurrentUser().getUserInformation()
										.getNickname());
								break;
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
							L.w("PersonalDataActivity",
									"cause:" + e.getCause() + e.getMessage());
							personalData_nickname_txt.setText(app()
									.getCurrentUser().getUserInformation()
									.getNickname());
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "服务器异常",
								Toast.LENGTH_SHORT).show();
						L.w("PersonalDataActivity",
								"cause:" + error.getCause() + error.getMessage());
						personalData_nickname_txt.setText(app()
								.getCurrentUser().getUserInformation()
								.getNickname());
						dialog.dismiss();
					}
				});
		app().addToRequestQueue(reqUpdateUser);
		app().getRequestQueue().start();
	}

	@Override
	protected void onDestroy() {
		// The user cache is rewritten only when a successful change set isChangeUserInfo and a
		// user is still signed in.
		Bimp.clearCache();
		if (isChangeUserInfo) {
			if (app().getCurrentUser() != null) {
				app().getCurrentUser().updateCache();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		// Tag 58 picks the id and nickname keys by the runtime type of mLoginBind. Each key is
		// read separately: a missing id leaves the model untouched, and a missing nickname shows
		// "已绑定". Clearing both fields afterwards ends the bind, and the row no longer reads "未绑定".
		switch (tag) {
		case 58:
			if (mLoginBind instanceof LoginBindWinXin) {
				// 获取微信id
				try {
					app().getCurrentUser().getUserInformation()
							.setWeChat(mBindJson.getString("WeixinId"));
				} catch (JSONException e) {
				}
				// 获取微信昵称
				try {
					String ni = mBindJson.getString("WeixinNiCheng");
					showBindTextView(personalData_WeChat_txt, ni);
					app().getCurrentUser().getUserInformation()
							.setWeixinNiCheng(ni);
				} catch (JSONException e) {
					personalData_WeChat_txt.setText("已绑定");
				}
				personalData_Icon_WeChat_rightTxt.setVisibility(View.INVISIBLE);
			} else if (mLoginBind instanceof LoginBindQQ) {
				// 获取QQid
				try {
					app().getCurrentUser().getUserInformation()
							.setQqId(mBindJson.getString("QQId"));
				} catch (JSONException e) {
				}
				// 获取QQ昵称
				try {
					String nk = mBindJson.getString("QQNiCheng");
					app().getCurrentUser().getUserInformation().setQQNiCheng(nk);
					showBindTextView(personalData_qq_txt, nk);
				} catch (JSONException e) {
					personalData_qq_txt.setText("已绑定");
				}
				personalData_icon_QQ_rightTxt.setVisibility(View.INVISIBLE);
			} else if (mLoginBind instanceof LoginBindWeiBo) {
				// 获取微博id
				try {
					app().getCurrentUser().getUserInformation()
							.setMicroblog(mBindJson.getString("WeiboId"));
				} catch (JSONException e) {
				}
				// 获取微博昵称
				try {
					String wb = mBindJson.getString("WeiboNiCheng");
					app().getCurrentUser().getUserInformation()
							.setWeiboNiCheng(wb);
					showBindTextView(weiBoText, wb);
				} catch (JSONException e) {
					weiBoText.setText("已绑定");
				}
				personalData_icon_microblog_rightTxt
						.setVisibility(View.INVISIBLE);
			}
			isChangeUserInfo = true;
			mBindJson = null;
			mLoginBind = null;
			dialogDissmis();
			break;
		// Tag 4 commits the real name saved in backups by onActivityResult, then clears it so a
		// later result cannot reuse it.
		case 4:
			app().getCurrentUser().getUserInformation().setRealName(backups);
			personalData_realName_txt.setText(backups);
			isChangeUserInfo = true;
			backups = null;
			L.i(this.getClass().getSimpleName(), result.toString());
			break;
		}
	}

	/**
	 * Dismisses only when the popup exists and is showing, so it can be called from paths where it
	 * was never opened.
	 */
	private void dialogDissmis() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		switch (tag) {
		// A failed bind drops the bind state but leaves the row reading "未绑定", so tapping it
		// starts a new attempt.
		case 58:
			mBindJson = null;
			mLoginBind = null;
			dialogDissmis();
			break;
		// A failed real-name update only shows a toast; the model, the label and backups stay as
		// they were.
		case 4:
			Toast.makeText(getApplicationContext(), "真实姓名修改失败",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}


	private void onStartQuery() {
	}

	/**
	 * 请求普通用户显示个人资料方法
	 */
	private void personalDataRequest() {
	}

	/**
	 * 请求工匠显示个人资料方法
	 */
	private void craftsmanDataRequest() {
		// 拉取服务器数据
		JSONObject jsonRequest = new JSONObject();
		// Queries Config.SEARCH_DATA for the craftsman record, with modelType "gongJiang",
		// resultMode "full" and the user's craftsman id as uuid.
		try {
			jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
			jsonRequest.put("modelType", "gongJiang");
			jsonRequest.put("uuid", app().getCurrentUser()
					.getTypeModel().getCraftsmanId());
			jsonRequest.put("resultMode", "full");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request<JSONObject> reqcCraftsman = new JsonObjectRequest(
				Config.SEARCH_DATA, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							int code;
							try {
								code = response.getInt("code");
								switch (code) {
								// On code 1 the first element of the "data" array is parsed with
								// parseJSONObject_2 and replaces the user's craftsman information;
								// no view is refreshed here. Any other code toasts the server's
								// error.message, and missing keys only log the JSONException.
								case 1:// 返回码:执行成功
									L.i("单个工匠查询成功后返回的数据",
											"Data>>" + response.toString());
									JSONObject jo0 = response.getJSONArray(
											"data").getJSONObject(0);
									User.CraftsmanInformation craftsMan = User.CraftsmanInformation
											.parseJSONObject_2(jo0);
									app()
											.getCurrentUser()
											.setCraftsmanInformation(craftsMan);
									break;
								default:
									Toast.makeText(
											PersonalDataActivity.this,
											response.getJSONObject("error")
													.getString("message"),
											Toast.LENGTH_SHORT).show();
									break;
								}
							} catch (JSONException e) {
								L.w("PersonalDataActivity",
										"Cause:" + e.getCause() + e.getMessage());
								e.printStackTrace();
							}

						} else {
							L.i("单个工匠查询成功后返回的数据 = null", "...............");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						L.w("PersonalDataActivity",
								"Cause:" + error.getCause() + error.getMessage());
					}
				});
		app().addToRequestQueue(reqcCraftsman);
		app().getRequestQueue().start();
	}

	/**
	 * 更新用户信息
	 */
	private void updateUser() {
		// 构造JSON对象
		JSONObject jsonRequest = new JSONObject();
		// Sends {uuid, sessionID} with an empty stringAttributes object; code 1 toasts "修改成功" and
		// sets isChangeUserInfo, and every other code is ignored.
		try {
			jsonRequest.put("uuid", app().getCurrentUser().getUserUuid());
			jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject value = new JSONObject();
			jsonRequest.put("stringAttributes", value);

			L.i("PersonalDataActivity", value.toString());
		} catch (JSONException e1) {
			L.w("PersonalDataActivity", "e1.Cause:" + e1.getCause()
					+ e1.getMessage());
			e1.printStackTrace();
		}

		Request<JSONObject> reqUpdateUser = new JsonObjectRequest(
				Config.UPDATE_INFORMATION, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.i("PersonalDataActivity", response.toString());
						int code;
						try {
							code = response.getInt("code");
							switch (code) {
							case 1:// 返回码:执行成功
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								isChangeUserInfo = true;
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
							L.w("PersonalDataActivity",
									"cause:" + e.getCause() + e.getMessage());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "服务器异常",
								Toast.LENGTH_SHORT).show();
						L.w("PersonalDataActivity",
								"cause:" + error.getCause() + error.getMessage());
					}
				});
		app().addToRequestQueue(reqUpdateUser);
		app().getRequestQueue().start();
	}

}
