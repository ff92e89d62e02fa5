/*
 * Shows a half-screen side panel that slides in from the left, loads the user's gift packages from
 * the server and lets the user claim a redeem code, open the user center web page or copy contact
 * details. onCreate inflates the layout, init sizes the panel, fills contact and VIP data and
 * starts the slide-in, and initListener wires the animations, gestures and buttons. The end of the
 * slide-in sends the "/package" request. Replies to each api.post call come back through Success
 * with the request code that was sent, which picks the handler, while Error only shows a network
 * toast. The back key, a left fling, the close icon and a tap on the panel all start the
 * slide-out, whose end calls finish.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.MessageEvent;
import com.raldator.sdk.app.model.Package;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBagActivity extends Activity implements INetListener {

	/**
	 * Each code is passed to api.post and comes back as the what argument of Success, where it
	 * selects how the reply is parsed.
	 */
	public static final int PACKAGE_REQUEST_CODE = 31;
	public static final int GIFT_REQUEST_CODE = 32;
	public static final int USERCENTER_CODE = 33;
	public static final int KF_REQUEST_CODE = 34;

	public Context mContext;
	/**
	 * Static, so they outlive this activity: init reads them to draw the VIP badge before any
	 * reply, and the package reply overwrites them, so each open shows the levels from the
	 * previous load.
	 */
	public static int vip = 0;
	public static int yz = 0;
	public static String yztime;
	private View mView, mDialogView;
	private GestureDetector gesture;
	private TranslateAnimation animationIn, animationOut; // 动画效果
	/**
	 * isAnimationOut is true from the start to the end of the slide-out, so repeated close
	 * gestures don't restart it; isDialog is true while mDialogView is attached to mView, so back
	 * closes the dialog before the panel.
	 */
	private boolean isAnimationOut = false, isDialog = false;
	private RelativeLayout raldator_gb_rl; // 启动动画的容器
	private LinearLayout mLl, mMenuLl2, mMenuLl3, mMenuLl4;
	private TextView hintTv;
	/**
	 * Half of the display width in pixels, used for line1's right margin, the panel width and the
	 * dialog width.
	 */
	private int halfScreenWidth;
	private LinearLayout line1;
	private ConfigUtil cfg;
	private String mFacebook;
	private String mLine;
	private String mEmail;
	boolean isFromPay = false;
	private LoginAPI api = null;
	/**
	 * Request map built by getPackage and then reused by getGift, which adds the gift id to the
	 * same map.
	 */
	private Map<String, String> input = null;
	/**
	 * Packages from the latest package reply; each row's button reads its entry at click time.
	 */
	private ArrayList<Package> mList = new ArrayList<Package>();
	private String tel = "4000000000";
	private String[] vip_infos;
	private String mCustomizedId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The layout is resolved by name and kept GONE until init makes it visible right before
		// starting the slide-in.
		mView = View.inflate(this, Util.getIdByName(getApplication(), "layout", "raldator_gift_bag"), null);
		mView.setVisibility(View.GONE);
		setContentView(mView);

		// init must run first: it creates animationIn, animationOut and raldator_gb_rl, which
		// initListener attaches listeners to. The slide-in started inside init ends only after
		// onCreate returns, so its end listener is already set by then.
		init();
		initListener();

		//查询
		try {
			// NAME holds '@'-separated fields: the first is the menu 2 text, the second fills the
			// service QQ format string and the third becomes tel. With fewer than three fields the
			// array access throws, the catch below swallows it and the remaining texts keep their
			// layout values.
			if (HttpImpl.NAME != null) {
				String result = HttpImpl.NAME;
				String[] results = result.split("@");
				((TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_tv"))).setText(results[0]);
				((TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_qq")))
						.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_qq")), results[1]));
				//二级菜单的电话
				TextView textV = findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_phone"));
				tel = results[2];
				textV.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_phone_number")), tel));

			}
		} catch (Exception e) {
		}

		// Opened from the pay screen, only the contact menu is shown. isFromPay stops the slide-in
		// end callback from switching to the gift menu.
		Intent intent = this.getIntent();
		if (intent != null) {
			String data = intent.getStringExtra("activity");
			if (data != null && data.equals("payActivity")) {
				isFromPay = true;
				mMenuLl2.setVisibility(View.GONE);
				mMenuLl3.setVisibility(View.GONE);
				mMenuLl4.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Inflates the gift dialog once; it is attached and detached later rather than re-inflated.
	 * The empty click listener makes its root clickable, so taps on it are consumed instead of
	 * reaching the panel underneath.
	 */
	private void initBagDialog() {

		mDialogView = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_dialog"), null);
		mDialogView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_dia_close")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeBagDialog();
			}
		});
	}

	/**
	 * Only detaches the view; mDialogView stays inflated for the next showBagDialog.
	 */
	private void closeBagDialog() {
		isDialog = false;
		((ViewGroup) mView).removeView(mDialogView);
	}

	/**
	 * Fills the dialog with the claimed gift's text, explanation and code, rebinds the copy button
	 * to this code and attaches the dialog to the root view.
	 */
	private void showBagDialog(String content, String explain, final String number) {
		isDialog = true;

		TextView info = mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_info"));
		TextView gemethods = mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_methods"));
		TextView genumber = mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_number"));
		Button geCopy = mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_copy"));

		info.setText(content);
		gemethods.setText(explain);
		genumber.setText(number);

		geCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_copy_redeem_code_success_hint")));
				onCopy(number);
			}

		});

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// getWidth is the laid-out width, so it is 0 before the first layout pass; a gift reply
		// only arrives after the panel has been shown.
		lp1.rightMargin = line1.getWidth();
		lp1.width = halfScreenWidth;
		((ViewGroup) mView).addView(mDialogView, lp1);
	}

	private void onCopy(String number) {
		// Uses the older text-only clipboard API; the redeem code is stored as plain text and the
		// toast is shown before the copy.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(number);
	}

	private void initAnimation() {

		// Both animations move horizontally by one full screen width over 300 ms. On a 1080 px
		// screen the slide-in runs from x -1080 to 0 and the slide-out from 0 to -1080.
		int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		float fromXDelta = -widthPixels, toXDelta = 0f;
		animationIn = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animationIn.setDuration(300);

		fromXDelta = toXDelta;
		toXDelta = -widthPixels;
		animationOut = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animationOut.setDuration(300);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only watches for flings here; its result is ignored and the base class
		// decides the return value.
		gesture.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	// 监听物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: first it closes an open dialog, otherwise it starts the
		// slide-out unless one is already running, so onBackPressed is never reached for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDialog) {
				closeBagDialog();
			} else if (!isAnimationOut) {
				mView.startAnimation(animationOut);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initListener() {
		// When the slide-in ends the gift menu is shown, except when opened from the pay screen;
		// the package request is sent in both cases.
		animationIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isFromPay) {
					mMenuLl2.setVisibility(View.GONE);
					mMenuLl3.setVisibility(View.VISIBLE);
					mMenuLl4.setVisibility(View.GONE);
				}
				getPackage();
			}
		});
		// The activity finishes only when the slide-out ends, after the view is hidden, so the
		// panel visibly leaves first.
		animationOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationOut = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationOut = false;
				mView.clearAnimation();
				mView.setVisibility(View.GONE);
				exit();
			}
		});

		// Flings whose vertical travel exceeds 200 px are consumed without action. A leftward
		// travel over 150 px slides the panel out, for example from x 600 to x 400 (200 > 150); a
		// rightward travel over 150 px is consumed with no effect.
		gesture = new GestureDetector(new SimpleOnGestureListener() {

			@Override
			// e1：第1个ACTION_DOWN MotionEvent
			// e2：最后一个ACTION_MOVE MotionEvent
			// velocityX：X轴上的移动速度，像素/秒
			// velocityY：Y轴上的移动速度，像素/秒
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				if (Math.abs(e2.getRawY() - e1.getRawY()) > 200) { // 忽略上下移动过大的滑动
					return true;
				}
				if (e1.getRawX() - e2.getRawX() > 150) {
					// 向左滑动
					if (!isAnimationOut) {
						mView.startAnimation(animationOut);
					}
					return true;
				} else if (e2.getRawX() - e1.getRawX() > 150) {
					// 向右滑动
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});

		// A tap on the panel container closes the panel the same way as the back key.
		raldator_gb_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAnimationOut) {
					mView.startAnimation(animationOut);
				}

			}
		});

		findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_iv")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAnimationOut) {
					mView.startAnimation(animationOut);
				}
			}
		});

		// 用户中心
		findViewById(Util.getIdByName(getApplication(), "id", "raldator_sa_ll")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the user id and token to "/website"; the USERCENTER_CODE reply opens the
				// returned URL in a web view.
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", UserInfo.getUserid(cfg));
				params.put("token", UserInfo.getToken(cfg));

				api.post("/website", params, true, GiftBagActivity.this, USERCENTER_CODE, GiftBagActivity.this);
			}
		});

		// 菜单
		findViewById(Util.getIdByName(getApplication(), "id", "raldator_g_ll")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the gift menu and hides the other two; the service handler below does the
				// reverse, so only one of menus 3 and 4 is visible after either tap.
				mMenuLl2.setVisibility(View.GONE);
				mMenuLl3.setVisibility(View.VISIBLE);
				mMenuLl4.setVisibility(View.GONE);
			}
		});

		findViewById(Util.getIdByName(getApplication(), "id", "raldator_ser_ll")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuLl2.setVisibility(View.GONE);
				mMenuLl3.setVisibility(View.GONE);
				mMenuLl4.setVisibility(View.VISIBLE);
			}
		});
		// Each contact row copies the value parsed in init, which stays null when that parsing
		// failed.
		findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_line")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.copy(mContext, mLine);
			}
		});
		findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_facebook")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.copy(mContext, mFacebook);
			}
		});
		findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_email")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.copy(mContext, mEmail);
			}
		});
	}

	/**
	 * Returns true when at least one installed activity can handle the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}

	/**
	 * Scans every installed package and returns true on the first name matching either of the two
	 * listed names, ignoring case; false if none match or the list is null.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	private void init() {
		// vip_infos and vip_ids are parallel three-entry lists read with index yz - 1, so yz 2
		// picks the second drawable and the second name.
		vip_infos = RaldaTorSDK.getContext().getResources().getStringArray(Util.getIdByName("strs_m_s_y", "array"));
		int[] vip_ids = { Util.getIdByName(this, "drawable", "vip_month"), Util.getIdByName(this, "drawable", "season"), Util.getIdByName(this, "drawable", "vip_year") };
		api = new LoginAPI();
		// The config instance is only created when none is set yet.
		if (cfg == null) {
			cfg = ConfigUtil.ins(this);
		}

		line1 = findViewById(Util.getIdByName(getApplication(), "id", "line1"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the screen width, for example 540 on a 1080 px screen. It becomes line1's right
		// margin and the width of raldator_gb_rl.
		halfScreenWidth = dm.widthPixels / 2;
		RelativeLayout.LayoutParams lp = (LayoutParams) line1.getLayoutParams();
		lp.setMargins(0, 0, halfScreenWidth, 0);
		line1.setLayoutParams(lp);

		raldator_gb_rl = findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_rl"));
		LayoutParams lp1 = (LayoutParams) raldator_gb_rl.getLayoutParams();
		lp1.width = halfScreenWidth;
		raldator_gb_rl.setLayoutParams(lp1);

		mMenuLl2 = findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_ll"));
		mMenuLl3 = findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_3_ll"));
		mMenuLl4 = findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_ll"));

		TextView tv_line = findViewById(Util.getIdByName(getApplication(), "id", "tv_line"));
		TextView tv_facebook = findViewById(Util.getIdByName(getApplication(), "id", "tv_facebook"));
		TextView tv_email = findViewById(Util.getIdByName(getApplication(), "id", "tv_email"));

		try {

			// Each contact is stored as a JSON array and only its first element is used. A parse
			// error or an empty array throws here, leaving the later texts and fields unset.
			JSONArray line = new JSONArray(cfg.getStringShareData("line"));
			JSONArray facebook = new JSONArray(cfg.getStringShareData("facebook"));
			JSONArray email = new JSONArray(cfg.getStringShareData("email"));
			tv_line.setText(line.getString(0));
			tv_facebook.setText(facebook.getString(0));
			tv_email.setText(email.getString(0));
			mLine = line.getString(0);
			mFacebook = facebook.getString(0);
			mEmail = email.getString(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mLl receives one inflated row per package; hintTv is the empty-list message.
		mLl = findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_ll"));
		hintTv = findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_hint_tv"));

		ImageView iv_logo = findViewById(Util.getIdByName(getApplication(), "id", "iv_logo"));
		ImageView iv_vip = findViewById(Util.getIdByName(getApplication(), "id", "iv_vip"));
		TextView tv_vip = findViewById(Util.getIdByName(getApplication(), "id", "tv_vip"));
		TextView tv_info = findViewById(Util.getIdByName(getApplication(), "id", "tv_info"));
		LinearLayout ll_vip = findViewById(Util.getIdByName(getApplication(), "id", "ll_vip"));
		// With both levels 0 the VIP block is hidden and the logo centered. Otherwise vip 3 shows
		// "VIP3", and a non-zero yz shows its badge plus an expiry line when yztime is set; after
		// a package reply yztime is never null because optString returns an empty string for a
		// missing key.
		if (vip == 0 && yz == 0) {
			ll_vip.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp3 = (LayoutParams) iv_logo.getLayoutParams();
			lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv_logo.setLayoutParams(lp3);
		} else {
			if (vip != 0) {
				tv_vip.setVisibility(View.VISIBLE);
				tv_vip.setText("VIP" + vip);
			} else {
				tv_vip.setVisibility(View.GONE);
			}

			if (yz != 0) {
				iv_vip.setVisibility(View.VISIBLE);
				iv_vip.setImageResource(vip_ids[yz - 1]);
				if (yztime != null) {
					tv_info.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_expire_alert")), vip_infos[yz - 1], yztime));
				}
			} else {
				tv_info.setVisibility(View.GONE);
				iv_vip.setVisibility(View.GONE);
			}
		}
		// The view becomes visible just before the slide-in starts, and the dialog is inflated
		// afterwards since it is only needed after a gift reply.
		initAnimation();
		mView.setVisibility(View.VISIBLE);
		mView.startAnimation(animationIn);
		initBagDialog();
	}

	private void getPackage() {
		// Starts each package request with a fresh map, replacing the one getGift will reuse.
		input = getBaseMap();
		input.put("uid", UserInfo.getUserid(cfg));
		input.put("token", UserInfo.getToken(cfg));
		api.post("/package", input, true, this, PACKAGE_REQUEST_CODE, this);
	}

	private void getGift(String id) {
		// Writes into the map left by getPackage, so it relies on a package request having been
		// sent before any gift button exists.
		input.put("id", id);
		input.put("uid", UserInfo.getUserid(cfg));
		input.put("token", UserInfo.getToken(cfg));
		api.post("/gift", input, true, this, GIFT_REQUEST_CODE, this);
	}

	/**
	 * Shows the hint for an empty list; otherwise inflates one row per package and appends it to
	 * mLl. Each button captures its index and passes that entry's id to getGift.
	 */
	private void loadData() {

		if (mList.size() == 0) {
			hintTv.setVisibility(View.VISIBLE);
		} else {
			hintTv.setVisibility(View.GONE);
			for (int i = 0; i < mList.size(); i++) {
				final int position = i;
				View view = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_item"), null);

				ImageView icon = view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_icon"));
				TextView title = view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_title"));
				TextView info = view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_info"));
				Button get = view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_get"));

				// Every row uses the app's own icon rather than a per-package image.
				icon.setImageDrawable(AppInfo.getAppIcon(mContext));
				title.setText(mList.get(i).getName());
				info.setText(mList.get(i).getInfo());

				get.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getGift(mList.get(position).getId());
					}
				});

				mLl.addView(view);

			}
		}
	}

	private void exit() {
		finish();
	}

	private Map<String, String> getBaseMap() {
		return new HashMap<String, String>();
	}

	/**
	 * Left empty because onKeyDown already consumes the back key and runs the close logic there.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The web view from the user center is started with REQUEST_CODE_SWITCH_ACCOUNT. When it
		// returns RESULT_CODE_SWITCH_ACCOUNT the login is cleared, the same result is passed to
		// the caller, this activity finishes and a MessageEvent with type 2 is posted on the
		// default EventBus.
		if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT) {
			if (resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
				if (cfg == null) {
					cfg = ConfigUtil.ins(mContext);
				}
				UserInfo.exitLogin(cfg);
				Intent intent = new Intent();
				setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, intent);
				exit();
				EventBus.getDefault().post(new MessageEvent(intent, 2));
			}
		}
	}

	@Override
	public void Success(int what, String result) {
		switch (what) {
		case PACKAGE_REQUEST_CODE:
			try {
				// The list is cleared before parsing so it holds only this reply's packages; a
				// parse failure then leaves it empty and shows the hint.
				if (mList.size() > 0) {
					mList.clear();
				}
				JSONObject json = new JSONObject(result);
				JSONObject data = json.optJSONObject("data");
				int code = json.optInt("code");
				// On 200 both data.user and data.gift are read; if either is missing the resulting
				// exception is caught and the empty hint is shown.
				if (code == 200) {
					JSONObject user = data.optJSONObject("user");
					// Stores the returned levels in the static fields read by init on the next
					// open, and passes them to RaldatorXF.setFloat.
					yz = user.optInt("yz");
					vip = user.optInt("vip");
					yztime = user.optString("yztime");
					RaldatorXF.setFloat(vip, yz);

					JSONArray array = data.optJSONArray("gift");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						// Each gift entry becomes a Package of id, name and info, with empty
						// strings for missing keys.
						Package po = new Package(obj.optString("id"), obj.optString("name"), obj.optString("info"));
						mList.add(po);
					}
					loadData();
				} else {
					// 登录失效时切换账号
					if (code == PayActivity.REQUEST_HTTP_RESULT_CODE_400) {
						Util.switchAccount(GiftBagActivity.this, json.optString("message"));
					} else {
						String msg = json.optString("message");
						ToastView.toastInfo(mContext, msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hintTv.setVisibility(View.VISIBLE);
			}
			break;
		case GIFT_REQUEST_CODE:
			try {
				JSONObject json = new JSONObject(result);
				JSONObject data = json.optJSONObject("data");
				int code = json.optInt("code");
				if (code == 200) {
					// content uses optString but explain and code use getString, so a reply
					// missing either throws JSONException and no dialog opens. This code is the
					// redeem code inside data, not the top-level status code.
					showBagDialog(data.optString("content"), data.getString("explain"), data.getString("code"));
				} else {
					// 登录失效时切换账号
					if (code == PayActivity.REQUEST_HTTP_RESULT_CODE_400) {
						Util.switchAccount(GiftBagActivity.this, json.getString("message"));
					} else {
						String msg = json.getString("message");
						ToastView.toastInfo(mContext, msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case USERCENTER_CODE:
		    try {
               
                JSONObject json = new JSONObject(result);
                JSONObject data = json.optJSONObject("data");
                int code = json.optInt("code");
                if (code == 200) {
                    
                    // The request code matches the check in onActivityResult, so a switch-account
                    // result from this page logs the user out.
                    Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                    intent.putExtra("isGift", true);
                    intent.putExtra("flag", 4);
                    intent.putExtra("url", data.optString("url"));
                    startActivityForResult(intent, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
                    
                } else {
                    if (code == PayActivity.REQUEST_HTTP_RESULT_CODE_400) {
                        Util.switchAccount(GiftBagActivity.this, json.getString("message"));
                    } else {
                        String msg = json.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
		case KF_REQUEST_CODE:
			try {
				JSONObject object = new JSONObject(result);
				JSONObject data = object.optJSONObject("data");
				int code = object.optInt("code");
				if (code == 200) {
					// The clientId from a successful reply is kept in mCustomizedId; a missing key
					// throws and is only logged.
					mCustomizedId = data.getString("clientId");
				} else {
					String msg = object.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void Error(int what) {
		// Every failed request, whatever its code, shows the same network interruption toast.
		ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}
}
