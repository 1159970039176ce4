/*
 * Shows the user-space screen and switches it between a logged-out state and a logged-in state,
 * with craftsman and ordinary-user variants. Setup runs in a fixed order: findById binds every
 * view, initIconfont applies the icon typeface, and initView hides the member-only rows and
 * attaches the single click listener mMainClick. Logging in goes through a lazily built bottom
 * popup, either by phone and password via LuBanApplication.login or through a WeChat, QQ or Weibo
 * LoginBind stored in mLoginbind. loginSuccess and showUserinfo reveal the rows; logoutSuccess
 * hides them again and clears the order page. The text of mLogin doubles as the login/logout state
 * that the click handler reads.
 */
package cn.gj580.luban.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.employment.EmployListActivity;
import cn.gj580.luban.activity.userspace.AddressManagerActivity;
import cn.gj580.luban.activity.userspace.CraftsmanApplyForGuarantee;
import cn.gj580.luban.activity.userspace.CraftsmanApplyType;
import cn.gj580.luban.activity.userspace.EvaluationManagementActivity;
import cn.gj580.luban.activity.userspace.ForgetPWActivity;
import cn.gj580.luban.activity.userspace.HelpAndFeedback;
import cn.gj580.luban.activity.userspace.MessageCenterActivity;
import cn.gj580.luban.activity.userspace.PersonalDataActivity;
import cn.gj580.luban.activity.userspace.RegisterActivity;
import cn.gj580.luban.activity.userspace.ScheduleManagement;
import cn.gj580.luban.activity.userspace.SeniorUserActivity;
import cn.gj580.luban.activity.userspace.TechnicallyTrainingActivity;
import cn.gj580.luban.bean.User;
import cn.gj580.luban.tools.CacheTools;
import cn.gj580.luban.tools.LoginBind;
import cn.gj580.luban.tools.LoginBindQQ;
import cn.gj580.luban.tools.LoginBindWeiBo;
import cn.gj580.luban.tools.LoginBindWinXin;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.BottomPopupWindow;
import cn.gj580.luban.ui.LuBanProgressDailog;
import cn.gj580.luban.ui.MyImageView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

/**
 * Fragment for the account page; the current user and session are read from LuBanApplication each
 * time rather than cached here.
 */
public class UserSpaceFragment extends BaseFragment
{

	private EditText	mUserNumber;				// 账号编辑文本框
	/**
	 * One Intent, created once in onCreateView, that every navigation branch of mMainClick reuses
	 * by calling setClass before startActivity.
	 */
	private Intent		intent;
	private MyImageView	user_header;				// 用户头像
	private TextView	user_phone;				// 客服电话
	private TextView	mLogin;					// 登录
	private TextView	mIndividual;				// 个人中心/工匠中心
	/**
	 * Icon typeface from NormalTools; initIconfont sets it, and the login popup also reads it for
	 * its icon text views.
	 */
	private Typeface	tf;

	/**
	 * Row that leads to personal data; it is shown only while a user is logged in.
	 */
	private LinearLayout	userSpace_modifiedData_LLayout		= null;

	
	TextView userSpace_userName;	 // 用户昵称

	private TextView	userSpace_Icon_guarantee_txt,		// 工匠保障icon
						userSpace_training_center_txt,
						userSpace_message_txt,				// 消息中心
						userSpace_collect_txt,				// 收藏管理
						userSpace_evaluate_txt,				// 评价管理
						userSpace_address_txt,				// 地址管理
						userSpace_apply_txt,				// 申请工匠
						userSpace_attestation_txt,			// 高级用户
						userSpace_help_txt,					// 帮助与反馈
						userSpace_icon_timeProject_txt=null,			// 日程管理icon
						userSpace_customer_service_txt;		// 联系客服

	
	TextView userSpace_Icon_guarantee_rightTxt,				// 工匠保障右侧箭头图标
			userSpace_training_rightTxt,				// 技术培训
			userSpace_message_rightTxt,					// 消息中心右侧箭头图标
			userSpace_collect_rightTxt,					// 收藏管理右侧箭头图标
			userSpace_evaluate_rightTxt,				// 评价管理右侧箭头图标
			userSpace_address_rightTxt,					// 地址管理右侧箭头图标
			userSpace_apply_rightTxt,					// 申请工人右侧箭头图标
			userSpace_an_rightTxt,
			userSpace_attestation_rightTxt,				// 高级用户右侧箭头图标
			userSpace_help_rightTxt,					// 帮助与反馈右侧箭头图标
			userSpace_customer_service_rightTxt,		// 联系客服右侧箭头图标
			userSpace_icon_modified_rightTxt,			// 个人资料右侧箭头图标
			userSpace_longinClick_txt;					// 点击登录

	/**
	 * Password field inside the login popup; like mUserNumber, it stays null until the popup's
	 * onCreate binds it, and login() reads both.
	 */
	private EditText	login_password_edit;				// 密码编辑文本框

	private RelativeLayout	userSpace_guarantee_RLayout, 	// 工匠保障
							userSpace_training_RLayout,  	// 技术培训
							userSpace_timeProject_RLayout,  // 日程管理
							userSpace_message_RLayout,		// 消息中心
							userSpace_collect_RLayout,		// 收藏管理
							userSpace_evaluate_RLayout,		// 评价管理
							userSpace_address_RLayout,		// 地址管理
							userSpace_apply_RLayout,		// 申请工人
							userSpace_attestation_RLayout,	// 高级用户
							userSpace_help_RLayout,			// 帮助与反馈
							userSpace_service_RLayout;		// 联系客服

	private LinearLayout	userSpace_userName_LLayout;		// 用户信息视图
	private View			mInform;					// 消息提醒

	/**
	 * Login popup, built at most once by loginPopupWindowView and reused on later calls; onPause
	 * dismisses it.
	 */
	private BottomPopupWindow	popupWindowView;		// 登录弹窗

	private LuBanApplication		mApp;

	/**
	 * Third-party login currently in progress; onActivityResult and onResume forward platform
	 * callbacks to it, and onActivityResult drops it after one result.
	 */
	private LoginBind	mLoginbind;

	/**
	 * "Logging in" dialog, created lazily by onStartLogin and closed by loginSuccess,
	 * loginBedefeated, onResume or onActivityResult.
	 */
	LuBanProgressDailog mProgress;

	@Override
	protected int onCreateLayout()
	{
		return R.layout.fragment_userspace;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState)
	{
		// The application instance is needed before any other step, because later methods query it
		// for the current user, the session token and the pending action.
		mApp = LuBanApplication.getAppInstance();

		// Keeps an existing intent if onCreateView runs again on the same fragment instance.
		if (intent == null)
		{
			intent = new Intent();
		}

		// Views must be bound before initIconfont and initView dereference them.
		findById();
		initIconfont();
		initView();

		
	}
	
	/**
	 * @Description: 设置主视图监听器
	 */
	private void initView()
	{
		// Starts in the logged-out layout; onShow and loginSuccess reveal the rows later once a
		// current user exists.
		hideUserinfo();

		// Every clickable row shares mMainClick, which dispatches on the view id.
		mLogin.setOnClickListener(mMainClick);  //登录事件
		userSpace_userName_LLayout.setOnClickListener(mMainClick); // 点击用户名 
		userSpace_message_RLayout.setOnClickListener(mMainClick);		// 消息中心
		userSpace_collect_RLayout.setOnClickListener(mMainClick);	// 收藏管理
		userSpace_evaluate_RLayout.setOnClickListener(mMainClick);	// 评价管理
		userSpace_address_RLayout.setOnClickListener(mMainClick);	// 地址管理
		userSpace_attestation_RLayout.setOnClickListener(mMainClick);	// 高级用戶
		userSpace_help_RLayout.setOnClickListener(mMainClick);		// 帮助与反馈
		userSpace_apply_RLayout.setOnClickListener(mMainClick);	// 申请工人
		userSpace_evaluate_RLayout.setOnClickListener(mMainClick);
		userSpace_help_RLayout.setOnClickListener(mMainClick);
		userSpace_service_RLayout.setOnClickListener(mMainClick);
		userSpace_guarantee_RLayout.setOnClickListener(mMainClick); 	// 工匠保障
		userSpace_timeProject_RLayout.setOnClickListener(mMainClick); 
		userSpace_training_RLayout.setOnClickListener(mMainClick);
		userSpace_modifiedData_LLayout.setOnClickListener(mMainClick);
		// The service-phone label is filled from Config.SERVICEPHONE, independent of login state.
		user_phone.setText(Config.SERVICEPHONE);

	}

	/**
	 * Applies the icon typeface to the icon and arrow text views; onShow calls it again on every
	 * show, which does no harm because it only sets the same typeface.
	 */
	private void initIconfont()
	{
		tf = NormalTools.getIconTypeface(getActivity());
		userSpace_Icon_guarantee_txt.setTypeface(tf);				// 工匠保障icon
		userSpace_Icon_guarantee_rightTxt.setTypeface(tf);			// 工匠保障右侧
		userSpace_training_center_txt.setTypeface(tf);				// 技术培训Icon图标
		userSpace_training_rightTxt.setTypeface(tf);				// 技术培训右侧箭头图标
		userSpace_message_rightTxt.setTypeface(tf);					// 消息提醒
		userSpace_collect_rightTxt.setTypeface(tf);					// 收藏管理
		userSpace_evaluate_rightTxt.setTypeface(tf);				// 评价管理
		userSpace_address_rightTxt.setTypeface(tf);					// 地址管理
		userSpace_apply_rightTxt.setTypeface(tf);					// 申请工人
		userSpace_an_rightTxt.setTypeface(tf);
		userSpace_attestation_rightTxt.setTypeface(tf);				// 高级认证
		userSpace_help_rightTxt.setTypeface(tf);					// 帮助与反馈
		userSpace_customer_service_rightTxt.setTypeface(tf);		// 联系客服

		userSpace_message_txt.setTypeface(tf);						// 消息提醒
		userSpace_collect_txt.setTypeface(tf);						// 收藏管理
		userSpace_evaluate_txt.setTypeface(tf);						// 评价管理
		userSpace_address_txt.setTypeface(tf);						// 地址管理
		userSpace_icon_timeProject_txt.setTypeface(tf);				// 日程管理
		userSpace_apply_txt.setTypeface(tf);						// 申请工人
		userSpace_attestation_txt.setTypeface(tf);					// 高级用户
		userSpace_help_txt.setTypeface(tf);							// 帮助与反馈
		userSpace_customer_service_txt.setTypeface(tf);				// 联系客服

		userSpace_icon_modified_rightTxt.setTypeface(tf);			// 个人资料修改
	}
	/**
	 * 获取控件ID集
	 */
	private void findById()
	{
		userSpace_userName_LLayout = (LinearLayout) findViewById(R.id.userSpace_userName_LLayout);
		userSpace_userName = (TextView) findViewById(R.id.userSpace_userName);
		user_header = (MyImageView) findViewById(R.id.user_header);
		mLogin = (TextView) findViewById(R.id.userSpace_login);
		mIndividual = (TextView) findViewById(R.id.userSpace_individual_txt);

		userSpace_message_txt = (TextView) findViewById(R.id.userSpace_message_txt);
		userSpace_collect_txt = (TextView) findViewById(R.id.userSpace_collect_txt);
		userSpace_evaluate_txt = (TextView) findViewById(R.id.userSpace_evaluate_txt);
		userSpace_address_txt = (TextView) findViewById(R.id.userSpace_address_txt);
		userSpace_icon_timeProject_txt = (TextView) findViewById(R.id.userSpace_icon_timeProject_txt);
		userSpace_apply_txt = (TextView) findViewById(R.id.userSpace_apply_txt);
		userSpace_attestation_txt = (TextView) findViewById(R.id.userSpace_attestation_txt);
		userSpace_help_txt = (TextView) findViewById(R.id.userSpace_help_txt);
		userSpace_customer_service_txt=(TextView) findViewById(R.id.userSpace_customer_service_txt);
		userSpace_icon_modified_rightTxt=(TextView) findViewById(R.id.userSpace_icon_modified_rightTxt);

		userSpace_modifiedData_LLayout=(LinearLayout) findViewById(R.id.userSpace_modifiedData_LLayout);
		// Made invisible as soon as it is bound; initView then sets it to GONE through
		// hideUserinfo.
		userSpace_modifiedData_LLayout.setVisibility(View.INVISIBLE);
		
		user_phone = (TextView) findViewById(R.id.user_phone);
		mInform = findViewById(R.id.userSpace_message_view);

		userSpace_guarantee_RLayout=(RelativeLayout) findViewById(R.id.userSpace_guarantee_RLayout);
		userSpace_timeProject_RLayout=(RelativeLayout) findViewById(R.id.userSpace_timeProject_RLayout);
		userSpace_training_RLayout=(RelativeLayout) findViewById(R.id.userSpace_training_RLayout);

		userSpace_Icon_guarantee_txt=(TextView) findViewById(R.id.userSpace_Icon_guarantee_txt);
		userSpace_Icon_guarantee_rightTxt=(TextView) findViewById(R.id.userSpace_Icon_guarantee_rightTxt);
		userSpace_training_center_txt=(TextView) findViewById(R.id.userSpace_training_center_txt);
		userSpace_training_rightTxt=(TextView) findViewById(R.id.userSpace_training_rightTxt);
		userSpace_message_rightTxt=(TextView)findViewById(R.id.userSpace_message_rightTxt);
		userSpace_collect_rightTxt=(TextView)findViewById(R.id.userSpace_collect_rightTxt);
		userSpace_evaluate_rightTxt=(TextView)findViewById(R.id.userSpace_evaluate_rightTxt);
		userSpace_address_rightTxt=(TextView)findViewById(R.id.userSpace_address_rightTxt);
		userSpace_apply_rightTxt=(TextView)findViewById(R.id.userSpace_apply_rightTxt);
		userSpace_an_rightTxt=(TextView)findViewById(R.id.userSpace_an_rightTxt);
		userSpace_attestation_rightTxt=(TextView)findViewById(R.id.userSpace_attestation_rightTxt);
		userSpace_help_rightTxt=(TextView)findViewById(R.id.userSpace_help_rightTxt);
		userSpace_customer_service_rightTxt=(TextView)findViewById(R.id.userSpace_customer_service_rightTxt);
		userSpace_longinClick_txt=(TextView)findViewById(R.id.userSpace_longinClick_txt);


		// Craftsman-only rows start hidden; showUserType shows them only for a craftsman account.
		userSpace_guarantee_RLayout.setVisibility(View.GONE);
		userSpace_timeProject_RLayout.setVisibility(View.GONE);
		userSpace_training_RLayout.setVisibility(View.GONE);

		
		userSpace_message_RLayout = (RelativeLayout) findViewById(R.id.userSpace_message_RLayout);		// 消息中心
		userSpace_collect_RLayout = (RelativeLayout) findViewById(R.id.userSpace_collect_RLayout);			// 收藏管理
		userSpace_evaluate_RLayout = (RelativeLayout) findViewById(R.id.userSpace_evaluate_RLayout);			// 评价管理
		userSpace_address_RLayout = (RelativeLayout) findViewById(R.id.userSpace_address_RLayout);			// 地址管理
		userSpace_apply_RLayout = (RelativeLayout) findViewById(R.id.userSpace_apply_RLayout);				// 申请工人
		userSpace_attestation_RLayout = (RelativeLayout) findViewById(R.id.userSpace_attestation_RLayout);	// 高级用户
		userSpace_help_RLayout = (RelativeLayout) findViewById(R.id.userSpace_help_RLayout);				// 帮助与反馈
		userSpace_service_RLayout = (RelativeLayout) findViewById(R.id.userSpace_service_RLayout);			// 联系客服

	}
	/**
	 * @Description: 主视图点击监听
	 */
	private View.OnClickListener mMainClick=new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Branches on the clicked view's id, so each row id handled here must also be given
			// this listener in initView.
			switch (v.getId())
			{
			case R.id.userSpace_guarantee_RLayout:
				intent.setClass(getActivity(), CraftsmanApplyForGuarantee.class);//申请保障
				startActivity(intent);
				break;
			case R.id.userSpace_login: //登录
					// The label text is the login state: loginSuccess and onShow set the logout
					// label, and logoutSuccess sets back the exact string compared here, so a
					// click either opens the login popup or logs out.
					String loninStr =mLogin.getText().toString();
					if("注册/登录".equals(loninStr))
					{
						loginPopupWindowView();
					}else
					{
						logoutSuccess();
					}
					
				break;

			case R.id.userSpace_userName_LLayout:
				
				// Tapping the name area opens the login popup only when nobody is logged in;
				// otherwise it does nothing.
				if(mApp.getCurrentUser() ==null)
				{
					loginPopupWindowView();
				}
				break;
			case R.id.userSpace_modifiedData_LLayout://个人资料
				intent.setClass(getActivity(), PersonalDataActivity.class);
				startActivity(intent);
				break;
			case R.id.userSpace_training_RLayout://技术培训
				startActivity(intent.setClass(getActivity(), TechnicallyTrainingActivity.class));
				break;
			case R.id.userSpace_message_RLayout:	//消息中心
				// Hides the message reminder marker before opening the message center.
				mInform.setVisibility(View.INVISIBLE);
				intent.setClass(getActivity(), MessageCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.userSpace_collect_RLayout: //收藏列表
				
				intent.setClass(getActivity(), EmployListActivity.class);
				// Opens the shared list screen with the isCollect extra set to true, which selects
				// the collection mode.
				intent.putExtra("isCollect", true);
				startActivity(intent);
				break;
			case R.id.userSpace_evaluate_RLayout://评价管理
				
				intent.setClass(getActivity(), EvaluationManagementActivity.class);
				startActivity(intent);
				break;
			case R.id.userSpace_timeProject_RLayout://日程管理
				startActivity(intent.setClass(getActivity(), ScheduleManagement.class));
				break;
			case R.id.userSpace_address_RLayout://地址管理
				
				intent.setClass(getActivity(), AddressManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.userSpace_apply_RLayout://申请工匠
				intent.setClass(getActivity(), CraftsmanApplyType.class);
				startActivity(intent);
				break;
			case R.id.userSpace_attestation_RLayout://高级用户
				startActivity(intent.setClass(getActivity(), SeniorUserActivity.class));
				break;
			case R.id.userSpace_help_RLayout://帮助与反馈
				startActivity(intent.setClass(getActivity(), HelpAndFeedback.class));
				break;
			case R.id.userSpace_service_RLayout://联系客服
				// Hands dialing to NormalTools.callPhone.
				dialServicePhone();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 账号登录视图
	 * @Description: 显示登陆视图
	 */
	private void loginPopupWindowView()
	{
		// The popup and its anonymous subclass are built only on the first call; later calls just
		// show the existing instance again and keep whatever the fields contain.
		if (popupWindowView == null)
		{
			// Anchored on mLogin and inflated from popupwindow_login; the subclass binds its own
			// views and routes their clicks through popupViewClick.
			popupWindowView = new BottomPopupWindow(mLogin, R.layout.popupwindow_login)
			{
				private TextView	login_register_txt,		// 注册
									login_forget_txt,		// 忘记密码
									loginRemovePhone,		// 删除手机号码
									loginRemovePassword,	// 删除密码
									login_WeChat,			// 微信登录
									login_QQ,				// QQ登录
									login_microblog;		// 微博登录
				private Button	popupView_submit_btn;		// 登录按钮



				// Click dispatcher for the popup: register and forgot-password open new screens,
				// the two remove icons clear their fields, submit runs the phone login, and the
				// three platform icons start a third-party login.
				View.OnClickListener popupViewClick = new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
						case R.id.login_register_txt:
							Intent in = new Intent(UserSpaceFragment.this.getContext(), RegisterActivity.class);//注册
							startActivity(in);
							break;

						case R.id.loginRemovePhone:
							mUserNumber.setText("");
							break;
						case R.id.loginRemovePassword:
							login_password_edit.setText("");
							break;
						case R.id.login_forget_txt://忘记密码
							Intent	intent=new Intent(UserSpaceFragment.this.getContext(), ForgetPWActivity.class);
							startActivity(intent);
							break;
						case R.id.popupView_submit_btn:
							login();
							break;
						case R.id.login_WeChat:
							// Each third-party branch shows the progress dialog first, then stores
							// a new binder in mLoginbind before startLogin, so that
							// onActivityResult or onResume can reach it when the platform returns.
							onStartLogin();
							mLoginbind = new LoginBindWinXin(getActivity())
							{
								
								@Override
								protected void onLoginEnd()
								{
									// On completion the binder hands control to loginSuccess, the
									// same path the phone login uses.
									loginSuccess();
								}
								
							};
							
							mLoginbind.startLogin();
							break;
						case R.id.login_QQ:
							onStartLogin();
							mLoginbind = new LoginBindQQ(getActivity())
							{
								
								@Override
								protected void onLoginEnd()
								{
									loginSuccess();
								}
								
								// The QQ binder overrides onPrepareLogin with an empty body.
								@Override
								protected void onPrepareLogin()
								{
									
								}
							};
							
							mLoginbind.startLogin();
							break;
						case R.id.login_microblog:
							onStartLogin();
							mLoginbind = new LoginBindWeiBo(getActivity())
							{
								
								@Override
								protected void onLoginEnd()
								{
									loginSuccess();
								}
								
								
							};
							
							mLoginbind.startLogin();
							break;
						default:
							break;
						}
					}
				};

				

				@Override
				protected void onCreate()
				{
					// Binds the fragment's mUserNumber and login_password_edit fields rather than
					// local ones, so login() in the fragment can read what is typed here.
					mUserNumber = (EditText) findViewById(R.id.login_userNumber_edit);
					login_password_edit = (EditText) findViewById(R.id.login_password_edit);
					loginRemovePhone = (TextView) findViewById(R.id.loginRemovePhone);
					loginRemovePassword = (TextView) findViewById(R.id.loginRemovePassword);
					login_forget_txt = (TextView) findViewById(R.id.login_forget_txt);
					login_forget_txt.setOnClickListener(popupViewClick);
					login_register_txt = (TextView) findViewById(R.id.login_register_txt);
					login_register_txt.setOnClickListener(popupViewClick);
					login_WeChat = (TextView) findViewById(R.id.login_WeChat);
					login_WeChat.setTypeface(tf);
					login_QQ = (TextView) findViewById(R.id.login_QQ);
					login_QQ.setTypeface(tf);
					login_microblog = (TextView) findViewById(R.id.login_microblog);
					login_microblog.setTypeface(tf);
					popupView_submit_btn = (Button) findViewById(R.id.popupView_submit_btn);
					loginRemovePhone.setTypeface(tf);
					loginRemovePassword.setTypeface(tf);
					// The watchers are attached before the cached values are set below, so setting
					// that text already updates the visibility of the remove icons.
					mUserNumber.addTextChangedListener(watcherPhone);
					login_password_edit.addTextChangedListener(watcherPassword);
					loginRemovePhone.setOnClickListener(popupViewClick);
					loginRemovePassword.setOnClickListener(popupViewClick);
					loginRemovePhone.setVisibility(View.VISIBLE);
					popupView_submit_btn.setOnClickListener(popupViewClick);
					login_WeChat.setOnClickListener(popupViewClick);
					login_QQ.setOnClickListener(popupViewClick);
					login_microblog.setOnClickListener(popupViewClick);

					
					//设置默认账号密码
					String[]data=new String[2];
					// The two-slot array is filled by the call and read as the account number in
					// slot 0 and the password in slot 1 to prefill the form.
					CacheTools.getUserLoginPhoneAndPassword(data);
					mUserNumber.setText(data[0]);
					login_password_edit.setText(data[1]);
				}

				// Shows the remove-phone icon while the account field has text and removes it from
				// the layout when the field is empty.
				private TextWatcher	watcherPhone	= new TextWatcher()
													{

														public void onTextChanged(
																CharSequence s,
																int start,
																int before,
																int count)
														{
														}

														public void beforeTextChanged(
																CharSequence s,
																int start,
																int count,
																int after)
														{
														}

														public void afterTextChanged(
																Editable s)
														{
															if (s.length() > 0)
															{
																loginRemovePhone.setVisibility(View.VISIBLE);
															} else
															{
																loginRemovePhone.setVisibility(View.GONE);
															}
														}

													};

				// Same rule for the password field and its remove icon.
				private TextWatcher	watcherPassword	= new TextWatcher()
													{

														public void onTextChanged(
																CharSequence s,
																int start,
																int before,
																int count)
														{
														}

														public void beforeTextChanged(
																CharSequence s,
																int start,
																int count,
																int after)
														{
														}

														public void afterTextChanged(
																Editable s)
														{
															if (s.length() > 0)
															{

																loginRemovePassword.setVisibility(View.VISIBLE);

															} else
															{
																loginRemovePassword.setVisibility(View.GONE);
															}
														}
													};

			};
		}

		// Dims the activity background each time the popup is shown.
		popupWindowView.show();
		popupWindowView.setOutsideBackgroudToDark(getActivity());
	}

	

	/**
	 * @Description: 点击登录后事件
	 */
	private void login()
	{
		// Checks the inputs in order: an empty field gives the empty-account toast; otherwise
		// NormalTools.regularJudge must accept the number before any request is sent.
		String strUser = mUserNumber.getText().toString();
		String strPassword = login_password_edit.getText().toString();

		if (!TextUtils.isEmpty(strUser) && !TextUtils.isEmpty(strPassword))
		{
			if (NormalTools.regularJudge(strUser))
			{

				requestLogin(strUser, strPassword);
			} else
			{
				NormalTools.toastHint(getActivity(), "手机号码格式不正确，请重新填写");

			}
		} else
		{
			NormalTools.toastHint(getActivity(), "账号或密码不能为空");
		}
	}
	/**
	 * @Description: 开始请求登陆
	 * @param phone
	 * @param password
	 */
	private void requestLogin(String phone,String password)
	{
		// The progress dialog is shown before the asynchronous request; requestLogin itself
		// returns right away.
		onStartLogin();
		mApp.login(phone, password,true, new LuBanApplication.OnApplicationObserver()
		{
				
				@Override
				public void onApplicationDoEnd()
				{
					// Success needs both a session token and a current user once the application
					// reports it is done; if either is missing, only the progress dialog is
					// closed.
					if(mApp.getSessionToken()!=null&&mApp.getCurrentUser()!=null)
					{
						
						loginSuccess();
					}else
					{
						loginBedefeated();
					}
					
				}
			});

	}
	
	
	/**
	 * Creates the dialog once and reuses it for every login attempt.
	 */
	private void onStartLogin()
	{
		if (mProgress == null)
		{
			mProgress = new LuBanProgressDailog(getActivity(), "登录中...");
		}
		mProgress.show();
	}
	/**
	 * @Description: 登陆后执行操作
	 */
	private void loginSuccess()
	{
		// Fills in name, type and avatar first, then dismisses the popup, shows the personal-data
		// row and switches mLogin to its logout label, which the mMainClick branch depends on.
		L.i(getClass().getSimpleName(), "登陆成功!");
		showUserinfo();

		if (popupWindowView != null)
		{
			popupWindowView.dismiss();
		}
		userSpace_modifiedData_LLayout.setVisibility(View.VISIBLE);
		mLogin.setText("注销");
		
		if (mProgress != null)
		{
			mProgress.cancel();
		}
		
		// Runs last, after the UI reflects the logged-in state.
		loginActionDoing();
		
	}
	
	private void loginActionDoing()
	{
		NormalTools.loginActionObserver(getActivity());
	}
	
	/**
	 * Dereferences the current user, so it may only be called while one exists; the guarantee,
	 * training and schedule rows appear only for craftsmen, and the common member rows appear for
	 * everyone.
	 */
	private void showUserType()
	{
		//区分 工匠和普通用户
		if (!mApp.getCurrentUser().isCraftsman())
		{
			userSpace_guarantee_RLayout.setVisibility(View.GONE);
			userSpace_training_RLayout.setVisibility(View.GONE);
			userSpace_timeProject_RLayout.setVisibility(View.GONE);	        
		} else
		{
			userSpace_guarantee_RLayout.setVisibility(View.VISIBLE);
			userSpace_training_RLayout.setVisibility(View.VISIBLE);
			userSpace_timeProject_RLayout.setVisibility(View.VISIBLE);
		}

		userSpace_message_RLayout.setVisibility(View.VISIBLE);
		userSpace_collect_RLayout.setVisibility(View.VISIBLE);
		userSpace_evaluate_RLayout.setVisibility(View.VISIBLE);
		userSpace_address_RLayout.setVisibility(View.VISIBLE);			
		userSpace_attestation_RLayout.setVisibility(View.VISIBLE);
		userSpace_help_RLayout.setVisibility(View.VISIBLE);
		userSpace_apply_RLayout.setVisibility(View.VISIBLE);
		userSpace_service_RLayout.setVisibility(View.VISIBLE);

	}
	
	/**
	 * @Description: 登陆成功后 账号信息显示
	 */
	private void showUserinfo()
	{
		
		// Name fallback: nickname if set, else account name, else empty text; a craftsman branch
		// below may replace it with the contact name.
		if(mApp.getCurrentUser().getUserInformation().getNickname()!=null)
		{
			userSpace_userName.setText(mApp.getCurrentUser().getUserInformation().getNickname());	
		}else if(mApp.getCurrentUser().getName()!=null)
		{
			userSpace_userName.setText(mApp.getCurrentUser().getName());	
		}else
		{
			userSpace_userName.setText("");	
		}
		
		
		// 区分 工匠和普通用户
		if (!mApp.getCurrentUser().isCraftsman())
		{
			mIndividual.setText("个人中心"); //设置个人中心

			showUserType();
			
			
			// Maps userType "1", "2" and "3" to three type labels; a null type or any other value
			// leaves the label empty because it was cleared just above.
			User.AllType	allType = mApp.getCurrentUser().getAllType();
			userSpace_longinClick_txt.setText("");
			
			if (allType !=null&&allType.getUserType()!=null)
			{

				if ("1".equals(allType.getUserType()))
				{
					userSpace_longinClick_txt.setText("用户类型：  普通用户");

				} else if ("2".equals(allType.getUserType()))
				{
					userSpace_longinClick_txt.setText("用户类型：  装修公司");

				} else if ("3".equals(allType.getUserType()))
				{
					userSpace_longinClick_txt.setText("用户类型：  建筑公司");

				}

			}
			
			// The avatar is loaded only when a URL exists; otherwise the current image is kept.
			if(mApp.getCurrentUser().getUserInformation().getHeadPortrait()!=null)
			{
				user_header.setImageUrl(mApp.getCurrentUser().getUserInformation().getHeadPortrait(),mApp.getImageLoader());
				L.i(getClass().getSimpleName(), mApp.getCurrentUser().getUserInformation().getHeadPortrait());
			}
			

		} else
		{
			// The craftsman label, rows and type text are updated only when the type model reports
			// "gongJiang"; with no craftsman information the trade is shown as unknown.
			if("gongJiang".equals(mApp.getCurrentUser().getTypeModel().getType()))
			{
				mIndividual.setText("工匠中心");
				showUserType();
				
				User.CraftsmanInformation	cI = mApp.getCurrentUser().getCraftsmanInformation();
				
				if(cI!=null)
				{
					userSpace_longinClick_txt.setText("用户类型\t\t"	+ cI.getGongZhong());
					userSpace_userName.setText(cI.getContact());
					
				}else
				{
					userSpace_longinClick_txt.setText("用户类型\t\t" +"未知工种");
				}
			}
			
			// A craftsman's avatar comes from the craftsman photo, not from the user information.
			if(mApp.getCurrentUser().getCraftsmanInformation()!=null
					&& mApp.getCurrentUser().getCraftsmanInformation().getGongJiangPhoto()!=null)
			{
				user_header.setImageUrl(mApp.getCurrentUser().getCraftsmanInformation().getGongJiangPhoto(), mApp.getImageLoader());
			}
			
		}
		
	}
	
	/**
	 * @Description:调用 客服 电话
	 */
	private void dialServicePhone()
	{
		NormalTools.callPhone(getActivity());
	}
	
	/**
	 * @Description: 登陆失败的操作 关闭progressdailog
	 */
	private void loginBedefeated()
	{
		// The failed phone login only closes the dialog; the popup stays open so the user can
		// retry.
		if(mProgress!=null)
		{
			mProgress.cancel();
		}
	}
	
	/**
	 * Resets the UI to the logged-out look, putting back the exact mLogin label that mMainClick
	 * compares against, then clears the session and order data.
	 */
	private void logoutSuccess()
	{
		hideUserinfo();
		userSpace_userName.setText("请登录");
		userSpace_longinClick_txt.setText("点击登录");
		user_header.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));
		mLogin.setText("注册/登录");
		logoutClearData();
	}
	
	/**
	 * @Description: 注销后通过反射清空订单页数据
	 */
	private void logoutClearData()
	{
		// Ends the application session first, so the logout holds even if the reflection below
		// fails.
		LuBanApplication.getAppInstance().loginOut();
		Class<?> c = MainActivity.class;
		try
		{
			// Reads MainActivity's private mainFragments array, which requires the hosting
			// activity to be a MainActivity.
			Field fragments = c.getDeclaredField("mainFragments");
			
			MainActivity ac = (MainActivity) getActivity();
			fragments.setAccessible(true);
			BaseFragment[]frags = (BaseFragment[]) fragments.get(ac);
			
			Class<?> orderClass = OrderFragment.class;
			// The private clearAllData of OrderFragment is invoked on slot 2 of that array, so the
			// order fragment is expected at index 2; reflection failures are only printed and the
			// logout continues.
			Method clear=orderClass.getDeclaredMethod("clearAllData");
			
			
			clear.setAccessible(true);
			clear.invoke(frags[2]);
			
			L.i("UserSpaceFragment", "订单数据清空完成");
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		
	}
	

	/**
	 * @Description:主视图隐藏登录后才显示的控件
	 */
	private void hideUserinfo()
	{
		// Hides every member-only row, including the three craftsman rows; showUserType and
		// loginSuccess reverse this.
		userSpace_modifiedData_LLayout.setVisibility(View.GONE);
		userSpace_message_RLayout.setVisibility(View.GONE);
		userSpace_collect_RLayout.setVisibility(View.GONE);
		userSpace_evaluate_RLayout.setVisibility(View.GONE);
		userSpace_address_RLayout.setVisibility(View.GONE);
		userSpace_attestation_RLayout.setVisibility(View.GONE);
		userSpace_help_RLayout.setVisibility(View.GONE);
		userSpace_apply_RLayout.setVisibility(View.GONE);
		userSpace_service_RLayout.setVisibility(View.GONE);
		userSpace_guarantee_RLayout.setVisibility(View.GONE);
		userSpace_training_RLayout.setVisibility(View.GONE);
		userSpace_timeProject_RLayout.setVisibility(View.GONE);
	}






	
	/**
	 * @Description: 恢复时处理微信登录回调并调用onShow()
	 **/
	@Override
	public void onResume() {
		super.onResume();
		
		// A WeChat login returns by resuming this screen rather than through onActivityResult, so
		// the stored binder is notified here when the WeChat flag is set.
		if(LoginBindWinXin.isWXLogin&&mLoginbind!=null&&mLoginbind instanceof LoginBindWinXin)
		{
			LoginBindWinXin	winXin = (LoginBindWinXin) mLoginbind;
			winXin.onActivityRusume();
		}
		
		onShow();
		
		// When the main activity was opened to confirm or load an order and no session exists, the
		// login popup is opened; the action is cleared only once a session exists, so each resume
		// without login reopens the popup until onDismiss clears it.
		if("confirmOrder".equals(mApp.goMainActivityAction)||"loadOrder".equals(mApp.goMainActivityAction) )
		{
			if(mApp.getSessionToken() ==null)
			{
				loginPopupWindowView();
			}else
			{
				mApp.goMainActivityAction=null;
			}
		}
		
		// Closes any progress dialog left over from a login that returned through this resume.
		if(mProgress!=null &&  mProgress.isShowing())
		{
			mProgress.dismiss();
		}

	}

	/**
	 * @Description: 已登录时显示用户信息
	 **/
	@Override
	public void onShow()
	{
		// Only refreshes the logged-in look; with no current user nothing is changed, so the
		// layout keeps its logged-out state.
		super.onShow();
		if(mApp.getCurrentUser()!=null  )
		{
			initIconfont();
			showUserinfo();
			userSpace_modifiedData_LLayout.setVisibility(View.VISIBLE);
			mLogin.setText("注销");
			
		}

	}
	
	@Override
	public void onPause()
	{
		// Closes the popup so it does not stay attached while the fragment is paused.
		if(popupWindowView!=null)
		{
			
			popupWindowView.dismiss();
		}
		super.onPause();
	}

	/**
	 * @Description: 主Activity 接收授权回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes the platform's authorization result to the pending binder, then drops it so the
		// same binder never gets a second result.
		if(mLoginbind!=null)
		{
			mLoginbind.onActivityResultData(requestCode, resultCode, data);
			mLoginbind=null;
		}
		
		if(mProgress!=null &&  mProgress.isShowing())
		{
			mProgress.dismiss();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	* @Description: 清除跳转动作
	*/
	@Override
	public void onDismiss() 
	{
	
		// Clears the pending jump action, so the next onResume no longer opens the login popup for
		// it.
		LuBanApplication.getAppInstance().goMainActivityAction=null;
	}

}
