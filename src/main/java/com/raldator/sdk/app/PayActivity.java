/*
 * Shows a purchase screen for an order passed in through Intent extras and runs a Google Play
 * purchase from it. onCreate builds the views, with init selecting Google payment when the extra
 * allows it, and then reads the extras into fields. Tapping the pay button with "gopay" selected
 * sends the order parameters through GooglePay. The server reply comes back to Success: an
 * accepted order stores its id in mMiniPayOrder and gives the product id and order to GooglePay,
 * and on resume checkOrderStu queries that order's state. Outcomes go to RaldaTorSDK.iPayListener,
 * successes are logged to AppsFlyer, and the screen ends with finish().
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.raldator.sdk.Constants;
import com.raldator.sdk.R;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.PayDialog;
import com.raldator.sdk.app.model.PaymentInfo;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.pay.google.GooglePay;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements INetListener, Constants, IDialogListener{

	/**
	 * Request code that Success matches to handle the reply to the order request made in
	 * getPayGoogle.
	 */
	public static final int	PAY_REQUEST_CODE	= 21;

	public static final int	REQUEST_HTTP_RESULT_CODE_400 = 400;

	/**
	 * Passed to api.post in checkOrderStu so that Success can tell the order-state reply apart
	 * from the order request reply.
	 */
	public static final int CHECK_ORDER_STU = 22;
	/*=========================缓存的拉起支付数据=========================*/

	private static final String EXTRA_KEY_PAY_GOOGLEPAY = "googlePay";
	/**
	 * Keys shared by newInstance and onCreate, so a key renamed on one side only leaves its field
	 * null or false.
	 */
	private static final String EXTRA_KEY_PAY_GOOGLEPAYID = "googlePayId";
	private static final String EXTRA_KEY_PAY_INFO = "info";
	private static final String EXTRA_KEY_PAY_MONEY = "money";
	private static final String EXTRA_KEY_PAY_ORDER = "order";
	private static final String EXTRA_KEY_PAY_SERVER = "server";
	private static final String EXTRA_KEY_PAY_EXT = "ext";

	/**
	 * Filled from the extras in onCreate and sent to the server unchanged in getPayGoogle.
	 */
	private boolean mBooleanGooglePay;
	private String mGooglePayId;
	private String info;
	private String money;
	private String order;
	private String server;
	private String mExt;
    /*=========================================================*/
	private LoginAPI api = null;
	private ImageView iv_close;
	private Button payBtn;
	private TextView raldator_pay_tip;
	private TextView payOrder;
	private RelativeLayout payGoogle;
	private ImageView payGoogle_;

	private ConfigUtil cfg;

	private PayDialog payDialog;

	private GooglePay googlePay;
	/**
	 * Null until a method is chosen, and "gopay" is the only value assigned here; the pay button
	 * ignores taps unless it holds "gopay".
	 */
	private String _payType;
	/**
	 * One-element array handed to initGooglePay; Success writes the product id into index 0 before
	 * each call.
	 */
	private String[] arrPro = {"1"};
	/**
	 * Server order id for the current attempt; while it is non-empty, every onResume queries that
	 * order's state.
	 */
	private String mMiniPayOrder;

	public Context mContext;

	private PaymentInfo _paymentInfo;

	/**
	 * Maps msg.what 0, 1 and 2 to the success, cancel and pending toasts, and any other value to
	 * the failure toast, then closes the screen in every case.
	 */
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
				break;
			case 1:
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_cancel_hint")));
				break;
			case 2:
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_handling_hint")));
				break;
			default:
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_hint")));
				break;
			}
			finish();
		}
	};
    /*===============================================*/
	//挑起充值界面的intent方法
	public static Intent newInstance(Context context,boolean googlePay,String googlePayId,String info,String money,String order,String server, String ext){
		// Builds the Intent that opens this screen, with each argument stored under its matching
		// EXTRA_KEY_PAY_ constant.
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra(EXTRA_KEY_PAY_GOOGLEPAY, googlePay);
		intent.putExtra(EXTRA_KEY_PAY_GOOGLEPAYID, googlePayId);
		intent.putExtra(EXTRA_KEY_PAY_INFO, info);
		intent.putExtra(EXTRA_KEY_PAY_MONEY,money);
		intent.putExtra(EXTRA_KEY_PAY_ORDER,order);
		intent.putExtra(EXTRA_KEY_PAY_SERVER,server);
		intent.putExtra(EXTRA_KEY_PAY_EXT,ext);

		return intent;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = PayActivity.this;
		// The layout is looked up by resource name at runtime through Util.getIdByName instead of
		// an R constant.
		View contentView = View.inflate(this, Util.getIdByName(getApplication(), "layout", "raldator_pay_activity"), null);
		setContentView(contentView);
		init();
		initListener();
		// The extras are read only after init(), so init and initWidgets see these fields unset,
		// except mBooleanGooglePay, which initWidgets reads from the Intent itself.
		Intent intent = getIntent();
		mBooleanGooglePay = intent.getBooleanExtra(EXTRA_KEY_PAY_GOOGLEPAY,false);
		mGooglePayId = intent.getStringExtra(EXTRA_KEY_PAY_GOOGLEPAYID);
		info = intent.getStringExtra(EXTRA_KEY_PAY_INFO);
		money = intent.getStringExtra(EXTRA_KEY_PAY_MONEY);
		order = intent.getStringExtra(EXTRA_KEY_PAY_ORDER);
		server = intent.getStringExtra(EXTRA_KEY_PAY_SERVER);
		mExt = intent.getStringExtra(EXTRA_KEY_PAY_EXT);
		payOrder.setText(info);

	}

	public void initWidgets(){
		payOrder = (TextView) getFindViewById("raldator_pay_order");
		payGoogle = (RelativeLayout) getFindViewById("raldator_pay_google");
		payGoogle_ = (ImageView) getFindViewById("raldator_pay_google_");
		payBtn = (Button) getFindViewById("raldator_pay_btn");
		iv_close = (ImageView) getFindViewById("iv_close");
		raldator_pay_tip = (TextView) getFindViewById("raldator_pay_tip");
		// Read here because init() checks it to preselect Google payment before onCreate copies
		// the extras.
		mBooleanGooglePay = getIntent().getBooleanExtra(EXTRA_KEY_PAY_GOOGLEPAY,false);
	}
	/**
	 * Resolves a view id from its resource name, so a name missing from the layout gives a null
	 * view.
	 */
	private View getFindViewById(String id){
		return findViewById(Util.getIdByName(getApplication(), "id", id));
	}
	
	private void initListener(){
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "gopay" leads to a request; if no method was chosen, the tap does nothing.
				if ("gopay".equals(_payType)) {
					getPayGoogle();
				}
			}
		});
		payGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_payType = "gopay";
				payWay();
			}
		});
		payGoogle_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_payType = "gopay";
				payWay();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports an error to the pay listener before leaving, as the back key
				// does.
				RaldaTorSDK.iPayListener.error();
				finish();
			}
		});
		raldator_pay_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the service page with only a "url" extra, so PayWebViewActivity's _payType
				// falls back to "".
				Intent intent = new Intent(PayActivity.this, PayWebViewActivity.class);
				intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
				startActivity(intent);
			}
		});
	}

	private void init(){
		initWidgets();
		//假如支持谷歌支付，则默认选中谷歌支付。
		if(mBooleanGooglePay){
			_payType = "gopay";
		}
		// Shows the Google option as selected when init has already set "gopay".
		payWay();
		api = new LoginAPI();
		if (cfg == null) {
			cfg = ConfigUtil.ins(PayActivity.this);
		}
		if (googlePay == null) {
			// Created once per activity; onDestroy releases it and sets it to null.
			googlePay = new GooglePay(PayActivity.this, new LoginAPI(), ConfigUtil.ins(PayActivity.this),
					PayActivity.this);
		}
	}

	private void payWay() {
		if (_payType == null) {
			return;
		}
		switch (_payType) {
		case "gopay":{
			payGoogle_.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_choose"));
		}break;
		default:
			break;
		}
	}

	private void getPayGoogle(){
		// Cleared so that an earlier order is not re-checked on resume while the new request is
		// pending.
		mMiniPayOrder = null;
		payBtn.setBackgroundResource(Util.getIdByName(getApplication(),"drawable",  "raldator_paybtn_back2"));
		// The progress dialog stays up until Success or Error dismisses it and restores the button
		// background.
		createDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserInfo.getUserid(cfg));
		params.put("token", UserInfo.getToken(cfg));
		params.put("pay", _payType);
		// "changeid" carries the Google product id from the extras.
		params.put("changeid", mGooglePayId);
		params.put("money", money);
		params.put("server", server);
		params.put("order", order);
		params.put("info", info);
		params.put("ext",mExt);
		params.put("type", "android");
		params.put("appname", RaldaTorSDK.getContext().getResources().getString(R.string.app_name));
		params.put("desc", RaldaTorSDK.getContext().getPackageName());
		params.put("source", "android");
		// The request goes out through GooglePay with this activity, an INetListener, as the
		// receiver of the result.
		googlePay.googlePay(api, params, PayActivity.this);
	}
	private void checkOrderStu(){
		Map<String, String> params = new WeakHashMap<String, String>();
		params.put("uid", UserInfo.getUserid(cfg));
		params.put("token", UserInfo.getToken(cfg));
		params.put("order", mMiniPayOrder);
		// In the flows here _payType is "gopay", so the check goes through GooglePay; any other
		// type posts to /pay/order with CHECK_ORDER_STU.
		if(_payType.equals("gopay")){
			googlePay.checkPayResult(api, params, PayActivity.this);
		}else{
			api.post("/pay/order", params, false, this, CHECK_ORDER_STU, this);
		}
	}
	private void createDialog() {
		payDialog = new PayDialog(this);
		payDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on returning from the purchase flow, but only once Success has stored a server
		// order id.
		if(!TextUtils.isEmpty(mMiniPayOrder)){
			checkOrderStu();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result both 44 leave the screen open; both 55 count as a completed purchase,
		// the result PayWebViewActivity sets on success.
		if (requestCode == 44 && resultCode == 44) {
			return;
		} else if (requestCode == 55 && resultCode == 55) {
			appsflyerorder();
			ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
			RaldaTorSDK.iPayListener.success();
			finish();
			return;
		}
		// For any other result, a missing extras bundle just closes the screen; otherwise a
		// "resultCode" extra of "success", compared without case, picks the success toast and
		// anything else the cancel toast, and the pay listener is not called.
		if (data == null || data.getExtras() == null) {
			finish();
			return;
		}
		String status = data.getExtras().getString("resultCode");
		if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
			ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
		} else {
			ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_cancel_hint")));
		}

		finish();
	}

	/**
	 * Empty so the system back action does nothing; the back key is handled in onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Reports an error to the pay listener and consumes the key, so onBackPressed is not
			// reached.
			RaldaTorSDK.iPayListener.error();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void Success(int requestCode, String results) {
		// The order reply dismisses the dialog and parses JSON. Code 200 with auth 0 and "gopay"
		// starts the Google purchase, a non-zero auth opens BoundDialog with that value, any other
		// code shows the server message, and a parse error shows the request-failure toast. For
		// example, {"code":200,"data":{"auth":0,"order":"A1"}} stores "A1" in mMiniPayOrder.
		if(requestCode == PAY_REQUEST_CODE){
			/**
			 * 请求服务器接口  之后处理的这里  拿到服务器获取谷歌product的id
			 * 接着进入谷歌支付的过程
			 */
			if(payDialog != null && payDialog.isShowing())
			{
				payBtn.setBackgroundResource(Util.getIdByName(getApplication(),"drawable",  "raldator_paybtn_back"));
				payDialog.dismiss();
			}
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(results);
				JSONObject data = jobj.optJSONObject("data");
				int code = jobj.optInt("code");
				if (code == 200) {
					int auth = data.optInt("auth");
					switch (auth) {
						case 0: {
							if(_payType.equals("gopay")){
								ToastView.toastInfo(RaldaTorSDK.getContext(), RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_begin")));
								mMiniPayOrder = data.optString("order");
								Log.d("商品pid", mGooglePayId);
								// With an empty product id the purchase is not started, even
								// though the order id is already stored and is checked on resume.
								if(!mGooglePayId.isEmpty()){
									arrPro[0] = mGooglePayId;
									googlePay.initGooglePay(arrPro);
									googlePay.setmOrderid(mMiniPayOrder);
									googlePay.setNotifyUrl(data.optString("notify_url"));
								}
							}
						}
						break;
					default: {
						new BoundDialog(PayActivity.this,auth).show();
						return;
					}
					}
				} else {
					String msg = jobj.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_request_fail")));
			}
		}else if(requestCode == CHECK_ORDER_STU){
			try {
				JSONObject jobj = new JSONObject(results);
				JSONObject data = jobj.optJSONObject("data");
				int code = jobj.optInt("code");
				if(code == 200){
					int applyStu = data.optInt("state");
					if(applyStu == 1){
                        appsflyerorder();
						ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
						RaldaTorSDK.iPayListener.success();
					}
					finish();
				}else{
					String msg = jobj.optString("message");
					ToastView.toastInfo(mContext, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void Error(int requestCode) {
		// On a failed request the screen stays open after the network toast, so the user can tap
		// pay again.
		if(payDialog != null && payDialog.isShowing())
		{
			payBtn.setBackgroundResource(Util.getIdByName(getApplication(),"drawable",  "raldator_paybtn_back"));
			payDialog.dismiss();
		}
		ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}

	@Override
	public void RefreshUI(int state) {

	}

	@Override
	public void Exit() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases GooglePay and drops the reference so the destroyed activity is not held.
		if(googlePay != null){
			googlePay.release();
		}
		googlePay = null;
	}

    /**
     * Logs af_purchase with the money string exactly as passed in, a fixed currency of USD and the
     * user id as the content id.
     */
    private void appsflyerorder() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", money);
        eventValue.put("af_content_type", _payType);
        eventValue.put("af_content_id", UserInfo.getUserid(cfg));
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.getInstance().logEvent(RaldaTorSDK.getContext(), "af_purchase", eventValue);
    }
}
