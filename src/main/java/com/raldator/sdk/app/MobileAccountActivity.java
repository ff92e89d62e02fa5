/*
 * Runs a phone-number sign-in screen with three panels in one layout: number entry, sign-up by SMS
 * code, and login by password or SMS code. Next sends a "verify" SMS request, and the "type" in
 * its response picks which panel appears, recorded in mViewState. Every request goes through
 * LoginAPI.post with one of the request codes below, and Success switches on that code to handle
 * the reply. A successful login saves the account list, notifies RaldaTorSDK.iLoginListener and
 * finishes. Back buttons, the back key and onDestroy stop the countdown timers so a later number
 * starts with clickable code buttons.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.raldator.sdk.Constants;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAccountActivity extends FragmentActivity implements Constants, INetListener{
	
	/**
	 * Request codes passed to api.post and matched again in Success to tell the replies apart;
	 * password login and SMS-code login share one reply branch.
	 */
	private static final int CODE_PASS_LOGIN = 201;
	private static final int CODE_LOGIN_SMS = 202;
	private static final int CODE_REG_SMS = 203;
	private static final int CODE_VERIFY = 204;
	private static final int CODE_MOBILE_LOGIN = 205;
	private Context mContext;
	/**
	 * Points at the live instance from onCreate until onDestroy, which clears it only if no newer
	 * instance has replaced it.
	 */
	public static Activity activity;
	
	private RelativeLayout raldator_mobile_verify_rl;
	private EditText raldator_mobile_verify_number;
	private Button raldator_mobile_verify_next;
	private ImageView raldator_mobile_verify_close;
	private TextView raldator_mobile_tvCountryCode;
	private ImageView raldator_mobile_ivCountryCode;
	
	private RelativeLayout raldator_mobile_reg_rl;
	private RadioButton raldator_mobile_reg_rb;
	private Button raldator_mobile_reg_btn;
	private EditText raldator_mobile_reg_et;
	private TextView raldator_mobile_reg_tv;
	private Button raldator_mobile_reg_code;
	
	private RelativeLayout raldator_mobile_login_rl;
	private TextView raldator_mobile_login_tv;
	private Button raldator_mobile_login_btn_code;
	private Button raldator_mobile_login_btn_pass;
	private RelativeLayout raldator_mobile_login_code_rl;
	private RelativeLayout raldator_mobile_login_pass_rl;
	private EditText raldator_mobile_login_code_et;
	private EditText raldator_mobile_login_pass_et;
	private Button raldator_mobile_login_btn;
	private Button raldator_mobile_login_code_btn;
	private ImageView raldator_mobile_login_close;
	
	/**
	 * Stays empty until the OpenInstall callback fills it; getMobile sends whatever value it holds
	 * at request time.
	 */
	private String mPromoCode = "";
	private int mViewState = 1; //1:输入号码界面   2：注册界面  3:登录界面
	/**
	 * Tracks the terms radio button by hand, because the click listener flips both this flag and
	 * the button's checked state itself.
	 */
	private boolean isChecked = true;
	/**
	 * Set only when Next is pressed. mobileText keeps the typed spaces for display, and every
	 * later request reuses mobile.
	 */
	private String mobileText;
	private String mobile;
	/**
	 * Starts at 2, so a "pwd" reply opens the password tab unless the user picked the code tab
	 * earlier.
	 */
	private int mLoginMode = 2; // 1:验证码登录 2:密码登录
	/**
	 * Set when the server answers "code", which locks the password tab; exitLoginView clears it.
	 */
	private boolean isCode = false;
	private ConfigUtil cfg;
	private LoginAPI api = null;
	/**
	 * Replaced with a fresh map before each request rather than reused.
	 */
	private Map<String, String> input = null;
	
	/**
	 * Countdowns for the sign-up and login code buttons; each is null when not running.
	 */
	private CountDownTimer mTimerR;
	private CountDownTimer mTimerL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published before setup so other classes can reach this screen.
		activity = this;
		
		mContext = getApplicationContext();
		// Layout and view ids are looked up by resource name at runtime through Util.getIdByName.
		setContentView(Util.getIdByName(mContext, "layout", "raldator_mobile"));
		// init must run before initListener and the watcher registration below, because both use
		// the view fields it fills.
		init();
		initListener();
		api = new LoginAPI();
		if (cfg == null) {
			cfg = ConfigUtil.ins(this);
		}
		// Asynchronous, so mPromoCode may still be empty when the user submits a code.
		getPromoCode();
		raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
		
		raldator_mobile_verify_number.addTextChangedListener(mWatcherMobile);
		raldator_mobile_reg_et.addTextChangedListener(mWatcherRegCode);
		raldator_mobile_login_code_et.addTextChangedListener(mWatcherLogin);
		// One watcher serves both login fields; it reacts to whichever field is being edited.
		raldator_mobile_login_pass_et.addTextChangedListener(mWatcherLogin);
	}
	
	/**
	 * Resolves every view by name; a name missing from the layout leaves its field null.
	 */
	private void init(){
		raldator_mobile_verify_rl = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_rl"));
		raldator_mobile_verify_next = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_next"));
		raldator_mobile_tvCountryCode = findViewById(Util.getIdByName(mContext, "id", "tvCountryCode"));
		raldator_mobile_ivCountryCode = findViewById(Util.getIdByName(mContext, "id", "ivCountryCode"));
		raldator_mobile_verify_number = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_number"));
		raldator_mobile_verify_close = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_close"));
		
		raldator_mobile_reg_rl = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rl"));
		raldator_mobile_reg_rb = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rb"));
		raldator_mobile_reg_btn = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_btn"));
		raldator_mobile_reg_et = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_et"));
		raldator_mobile_reg_tv = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_tv"));
		raldator_mobile_reg_code = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_code"));
		
		raldator_mobile_login_rl = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_rl"));
		raldator_mobile_login_tv = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_tv"));
		raldator_mobile_login_btn_code = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn_code"));
		raldator_mobile_login_btn_pass = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn_pass"));
		raldator_mobile_login_code_rl = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_rl"));
		raldator_mobile_login_pass_rl = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_pass_rl"));
		raldator_mobile_login_code_et = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_et"));
		raldator_mobile_login_pass_et = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_pass_et"));
		raldator_mobile_login_btn = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn"));
		raldator_mobile_login_code_btn = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_btn"));
		raldator_mobile_login_close = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_close"));
	}
	
    private void initListener(){
	
    	// Leaving the number panel returns to NewLoginActivity and closes this screen.
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MobileAccountActivity.this, NewLoginActivity.class));
				finish();
			}
		});
    	
    	raldator_mobile_verify_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                mobileText = raldator_mobile_verify_number.getText().toString().trim();
                // Removes the formatting spaces the mobile watcher inserted, e.g. "138 1234 5678"
                // becomes "13812345678".
                mobile = mobileText.replace(" ", "");
                // The format check applies only to country code 86; other codes need only a
                // non-empty number.
                if (Util.mCountryCode == 86 && !Util.checkMobile(mobile)){
                	ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_illegal_phone_number_hint")));
					return;
				}
                if (TextUtils.isEmpty(mobile)) {
                	ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_illegal_phone_number_hint_1")));
                    return;
                }
                // The reply to this request decides whether the sign-up or the login panel opens.
                getVerify();
			}
		});
    	
    	raldator_mobile_verify_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				raldator_mobile_verify_number.setText("");
			}
		});
    	
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from sign-up also stops its countdown so the code button is clickable
				// again.
				mViewState = 1;
				raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
				raldator_mobile_reg_rl.setVisibility(View.GONE);
				stopTimerR();
			}
		});
    	
    	raldator_mobile_reg_rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the flag and the button together, then recomputes the button state,
				// which needs both a code and agreement.
				if (isChecked) {
					isChecked = false;
					raldator_mobile_reg_rb.setChecked(false);
				} else {
					isChecked = true;
					raldator_mobile_reg_rb.setChecked(true);
				}
				if (TextUtils.isEmpty(raldator_mobile_reg_et.getText().toString().trim()) || !isChecked) {
					raldator_mobile_reg_btn.setEnabled(false);
				} else {
					raldator_mobile_reg_btn.setEnabled(true);
				}
			}
		});
    	
    	raldator_mobile_reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = raldator_mobile_reg_et.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_enter_verification_code_alert")));
				} else {
					// Sign-up submits to the same endpoint as SMS-code login; the server tells
					// them apart.
					getMobile(code);
				}
			}
		});
    	
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_clause")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
				// The flag value tells the web view which page is shown: 2 for the service terms,
				// 3 for the privacy policy.
				intent.putExtra("flag", 2);
				intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
				startActivity(intent);
			}
		});
    	
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_policy")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("url", HttpImpl.getAbsoluteUrl("/policy.html"));
				startActivity(intent);
			}
		});
    	
    	raldator_mobile_reg_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resends the sign-up SMS. startTimerR then keeps the button unclickable until the
				// countdown ends.
				getRegNote();
			}
		});
    	

    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitLoginView();
			}
		});
    	
    	raldator_mobile_login_btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the code tab and dims the password tab with the matching drawables
				// and colors.
				raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_33"));
				raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#ffffff"));
				raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_4"));
				raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#c6c6c6"));
				raldator_mobile_login_code_rl.setVisibility(View.VISIBLE);
				raldator_mobile_login_pass_rl.setVisibility(View.GONE);
				mLoginMode = 1;
				// The watcher reacts only to edits, so the button state is recomputed here from
				// the code field's current text.
				if (TextUtils.isEmpty(raldator_mobile_login_code_et.getText().toString().trim())) {
					raldator_mobile_login_btn.setEnabled(false);
				} else {
					raldator_mobile_login_btn.setEnabled(true);
				}
			}
		});
    	
    	raldator_mobile_login_btn_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the server demands code login, the password tab cannot be chosen and only a
				// hint is shown.
				if (isCode) {
					ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_account_no_password_use_code_hint")));
				} else {
					raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_3"));
					raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#c6c6c6"));
					raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_44"));
					raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#ffffff"));
					raldator_mobile_login_code_rl.setVisibility(View.GONE);
					raldator_mobile_login_pass_rl.setVisibility(View.VISIBLE);
					mLoginMode = 2;
					// Same recomputation as the code tab, based on the password field.
					if (TextUtils.isEmpty(raldator_mobile_login_pass_et.getText().toString().trim())) {
						raldator_mobile_login_btn.setEnabled(false);
					} else {
						raldator_mobile_login_btn.setEnabled(true);
					}
				}
				
			}
		});
    	
    	raldator_mobile_login_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text makes mWatcherLogin disable the login button and hide this
				// icon.
				raldator_mobile_login_pass_et.setText("");
			}
		});
    	
    	raldator_mobile_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on the active tab; code login goes through getMobile, and password
				// login validates the field in getPassLogin.
				if (mLoginMode == 1) {
					String code = raldator_mobile_login_code_et.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_enter_verification_code_alert")));
					} else {
						getMobile(code);
					}
				} else if (mLoginMode == 2) {
					getPassLogin();
				}
			}
		});
    	
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_forget")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ChangePassActivity.class));
			}
		});
    	
    	findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_reg")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoginMode == 1) {
					// The active field stops taking focus before registration opens; onResume
					// turns it back on.
					raldator_mobile_login_code_et.setFocusable(false);
				} else if (mLoginMode == 2) {
					raldator_mobile_login_pass_et.setFocusable(false);
				}
				// The extra asks the account screen to open for registration.
				Intent intent = new Intent(mContext, RaldatorAccountActivity.class);
				intent.putExtra("register", true);
				startActivity(intent);
			}
		});
    	
    	raldator_mobile_login_code_btn.setOnClickListener(new View.OnClickListener() {   //获取登录验证码
			@Override
			public void onClick(View v) {
				// The reply comes back as CODE_LOGIN_SMS, which starts mTimerL.
				getLoginNote();
			}
		});
    	
    	raldator_mobile_tvCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label and the arrow open the same picker, which is given the label view to
				// update.
				showCountryCode();
			}
		});
    	
    	raldator_mobile_ivCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryCode();
			}
		});

    }
    
    private void showCountryCode(){
    	Util.getCountryCode(this, raldator_mobile_tvCountryCode);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back one panel instead of closing, except on the number panel, and is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (mViewState == 1) {
        		finish();
			} else if (mViewState == 2) {
				mViewState = 1;
				raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
				raldator_mobile_reg_rl.setVisibility(View.GONE);
				// Mirrors the sign-up back button: return to number entry and free the code
				// button.
				stopTimerR();
			} else if (mViewState == 3) {
				exitLoginView();
			}
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onBackPressed() {
		// Empty so back is handled only through onKeyDown's panel logic.
		return;
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Restores the focus that the registration link switched off before it opened the account
    	// screen.
    	raldator_mobile_login_code_et.setFocusableInTouchMode(true);
    	raldator_mobile_login_pass_et.setFocusableInTouchMode(true);
    }
    
    /**
     * Returns a new empty map; each request builder fills in its own fields.
     */
    private Map<String, String> getBaseMap(){
        return new HashMap<>();
    }
    
    private void startTimerR(int time) {
		raldator_mobile_reg_code.setClickable(false);
		// The extra 500 ms makes the first tick show the full count: for time 60 the first tick
		// sees about 60500 ms, which shows 60 rather than 59.
		mTimerR = new CountDownTimer(time * 1000 + 500, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, shown in place of the button label while it is unclickable.
				raldator_mobile_reg_code.setText(String.valueOf(millisUntilFinished / 1000));
			}
			@Override
			public void onFinish() {
				raldator_mobile_reg_code.setClickable(true);
				raldator_mobile_reg_code.setText("重新获取");
			}
		}.start();
	}
	  
	 /**
	  * Restores the sign-up code button to its retry label. Entering the sign-up view again sends
	  * a new SMS and restarts the countdown.
	  */
	 private void stopTimerR() {
		 if (raldator_mobile_reg_code != null) {
		     raldator_mobile_reg_code.setClickable(true);
		     raldator_mobile_reg_code.setText("重新获取");
		 }
		 if (mTimerR != null) {
		     mTimerR.cancel();
		     mTimerR = null;
		 }
	 }
	    
	    private void startTimerL(int time) {
			raldator_mobile_login_code_btn.setClickable(false);
			// Same padding as startTimerR, applied to the login code button.
			mTimerL = new CountDownTimer(time * 1000 + 500, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				raldator_mobile_login_code_btn.setText(String.valueOf(millisUntilFinished / 1000));
			}
			@Override
			public void onFinish() {
				raldator_mobile_login_code_btn.setClickable(true);
				raldator_mobile_login_code_btn.setText("获取验证码");
			}
		}.start();
	}
		
		 private void stopTimerL() {
			 // Null-checked because onDestroy calls this even if no login code was requested.
			 if (raldator_mobile_login_code_btn != null) {
				 raldator_mobile_login_code_btn.setClickable(true);
				 raldator_mobile_login_code_btn.setText("获取验证码");
			 }
			 if (mTimerL != null) {
			     mTimerL.cancel();
			     mTimerL = null;
			 }
		 }
		 
    /**
     * Clearing both fields makes the watcher disable the login button. Stopping the timer frees
     * the code button, and clearing isCode the password tab, for the next number.
     */
    private void exitLoginView() {
		 isCode = false;
		 raldator_mobile_login_code_et.setText("");
		 raldator_mobile_login_pass_et.setText("");
		 // Hidden explicitly because the watcher shows or hides this icon only in password mode,
		 // so clearing in code mode would leave it as it was.
		 raldator_mobile_login_close.setVisibility(View.GONE);
		 mViewState = 1;
		 raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
		 raldator_mobile_login_rl.setVisibility(View.GONE);
		 stopTimerL();
	}
    
    @Override
    protected void onDestroy() {
    	// Cancelling both timers keeps their callbacks from updating views of a destroyed screen.
    	super.onDestroy();
    	stopTimerL();
		stopTimerR();
		// A newer instance may already have taken the static field, so only this instance's own
		// reference is cleared.
		if (activity == this) {
			activity = null;
		}
    }
    
    private void getPassLogin() {
		 String pwd = raldator_mobile_login_pass_et.getText().toString().trim();
		 // An empty password stops here with a hint and sends no request.
		 if (TextUtils.isEmpty(pwd)) {
			 ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_password_not_null_hint")));
			 return;
		 }		 
		 
		 input = getBaseMap();
		 // Uses the space-free number captured when Next was pressed.
		 input.put("user", mobile);
		 input.put("pass", pwd);
		 
		 api.post("/login", input, true, this, CODE_PASS_LOGIN, this);
		
	}
    
    private void getLoginNote() {
    	 input = getBaseMap();
    	 input.put("user", mobile);
    	 input.put("type", "login");
    	 // The country code is sent as its decimal string, e.g. 86 becomes "86".
    	 input.put("sms_area", Util.mCountryCode + "");
    	 api.post("/sms", input, true, this, CODE_LOGIN_SMS, this);
    	
    }
    
    /**
     * Sends the same "login" SMS type as getLoginNote. Only CODE_REG_SMS differs, and it makes
     * Success start the sign-up countdown instead of the login one.
     */
    private void getRegNote() {
    	Log.e("MobileAccountActivity", "getRegNote");
	     input = getBaseMap();
	     input.put("user", mobile);
	     input.put("type", "login");
	     input.put("sms_area", Util.mCountryCode + "");
		 api.post("/sms", input, true, this, CODE_REG_SMS, this);
		
	}
    
    /**
     * The "verify" SMS type asks the server how this number should sign in; Success handles the
     * reply under CODE_VERIFY.
     */
    private void getVerify() {
    	Log.e("MobileAccountActivity", "getVerify");
	     input = getBaseMap();
	     input.put("user", mobile);
	     input.put("type", "verify");
	     input.put("sms_area", Util.mCountryCode + "");
		 api.post("/sms", input, true, this, CODE_VERIFY, this);
		
	}

    /**
     * Shared by sign-up and SMS-code login, and the only request that carries the promo code.
     */
    private void getMobile(String code) {
	     input = getBaseMap();
	     input.put("user", mobile);
	     input.put("code", code);
	     input.put("sms_area", Util.mCountryCode + "");
	     input.put("inv", mPromoCode);
		 api.post("/mobile", input, true, this, CODE_MOBILE_LOGIN, this);
		
	}
	 
    /**
     * Keeps one entry per account name and moves the latest login to the end: with stored [a, b,
     * c], logging in as b saves [a, c, b].
     */
    private void saveAccount(String user, String token, String userid) {
			
			// An empty user name leaves the stored list untouched.
			if (TextUtils.isEmpty(user)) {
				return;
			}
			// The list is stored as one string in ConfigUtil and converted with AccountParse on
			// each save.
			String str = UserInfo.getAccount(cfg);
			if (!TextUtils.isEmpty(str)) {
				ArrayList<Account> arrayList = AccountParse.stringToList(str);
				int i = -1;
				for(int j = 0; j< arrayList.size(); j++){
					if(arrayList.get(j).getAccount().equals(user)){
				i = j;
				break;
			}
		}
		if (i != -1){
			arrayList.remove(i);
			}
				arrayList.add(new Account(token, user, userid));
				String accounts = AccountParse.listToString(arrayList);
				UserInfo.setAccount(cfg, accounts);
			 
		}else {
				// No stored list yet, so a new one holds only this account.
				ArrayList<Account> arrayList = new ArrayList<Account>();
				arrayList.add(new Account(token, user, userid));
				String accounts = AccountParse.listToString(arrayList);
				UserInfo.setAccount(cfg, accounts);
		}

	}
	
	@Override
	public void Success(int code, String result) {
		switch (code) {
		case CODE_PASS_LOGIN:
		case CODE_MOBILE_LOGIN:
			// When JsonLogin returns null, nothing else happens here and the screen stays open.
			LoginInfo info = api.JsonLogin(this, result);
			if (info != null) {
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_success_hint")));
				saveAccount(info.user, info.token, info.userid);
				// The listener gets the login info as a string; finishing afterwards returns
				// control to the caller.
				RaldaTorSDK.iLoginListener.Success(info.info.toString());
				finish();
				}
			break;
		case CODE_LOGIN_SMS:
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only code 200 counts as sent; any other code shows the server's message
				// unchanged.
				if (jsonObject.optInt("code") == 200) {
					// A missing "data" object throws, and the catch shows the send-failure hint. A
					// missing "time" gives 0, so the countdown lasts only the 500 ms padding.
					int times = jsonObject.optJSONObject("data").optInt("time");
					startTimerL(times);
					ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_verification_code_send_success_hint")));
				}else {
					String message = jsonObject.optString("message");
					ToastView.toastInfo(mContext, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_fail")));
			}
			break;
		case CODE_REG_SMS:
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("code") == 200) {
					int times = jsonObject.optJSONObject("data").optInt("time");
					// Same as the login SMS branch, but it drives the sign-up button's countdown.
					startTimerR(times);
					ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_verification_code_send_success_hint")));
				}else {
					String message = jsonObject.optString("message");
					ToastView.toastInfo(mContext, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_fail")));
			}
			break;
			
		case CODE_VERIFY:
			try {
				JSONObject jsonObject = new JSONObject(result);
	        	// The server's "type" picks the next screen. "register" shows the sign-up view and
	        	// sends its SMS at once. "pwd" shows login in the current login mode. "code" forces
	        	// SMS-code login.
	        	if (jsonObject.optInt("code") == 200) {
	        		// Any type other than the three handled leaves the number panel showing with
	        		// no message.
	        		String type = jsonObject.optJSONObject("data").optString("type");
	        		if (type.equals("register")) {
	        			mViewState = 2;
	        			raldator_mobile_verify_rl.setVisibility(View.GONE);
	        			raldator_mobile_reg_rl.setVisibility(View.VISIBLE);
	        			// mobileText keeps the typed spaces for display. Requests use mobile, which
	        			// has them removed.
	        			raldator_mobile_reg_tv.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_phone_number_used_login")), mobileText));
	        			// The sign-up SMS goes out at once, so its countdown starts as the panel
	        			// appears.
	        			getRegNote();
					} else if (type.equals("pwd")) {
						mViewState = 3;
	        			raldator_mobile_verify_rl.setVisibility(View.GONE);
	        			raldator_mobile_login_rl.setVisibility(View.VISIBLE);
	        			raldator_mobile_login_tv.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_phone_number_used_login")), mobileText));
					} else if (type.equals("code")) {
						mViewState = 3;
						raldator_mobile_verify_rl.setVisibility(View.GONE);
	        			raldator_mobile_login_rl.setVisibility(View.VISIBLE);
	        			raldator_mobile_login_tv.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_phone_number_used_login")), mobileText));
	        			// Locks the password tab and applies the code-tab styling, as a tap on the
	        			// code tab would.
	        			isCode = true;
	        			mLoginMode = 1;
						raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_33"));
						raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#ffffff"));
						raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_4"));
						raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#c6c6c6"));
						raldator_mobile_login_code_rl.setVisibility(View.VISIBLE);
						raldator_mobile_login_pass_rl.setVisibility(View.GONE);
					}
	        	}else {
	        		String message = jsonObject.optString("message");
	        		ToastView.toastInfo(mContext, message);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse failures, including a missing "data" object, fall here with a generic
				// failure hint.
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_request_fail")));
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void Error(int code) {
		// Every request failure shows the same network hint, whichever request code failed.
		ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}
	
	/**
	 * Keeps the number shown in 3-4-4 groups, e.g. "138 1234 5678", and moves the cursor past
	 * inserted spaces.
	 */
	private TextWatcher mWatcherMobile = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
            
            // Next is enabled only while the field has text; the clear icon follows the same rule.
            if (TextUtils.isEmpty(str)) {
                raldator_mobile_verify_next.setEnabled(false);
            } else {
            	raldator_mobile_verify_next.setEnabled(true);
            }
			if (str != null && str.length() > 0) {
				raldator_mobile_verify_close.setVisibility(View.VISIBLE);
			} else {
				raldator_mobile_verify_close.setVisibility(View.GONE);
			}

			// 按 3-4-4 格式插入空格
			int[] spaceIndex = new int[]{3, 8};
			StringBuilder stringBuilder = new StringBuilder();
			if (s == null || s.length() == 0)
				return;
			else {
			
				for (int i = 0; i < s.length(); i++) {
					// Drops every space except a character already at index 3 or 8, so the user
					// cannot add stray spaces elsewhere.
					if (i == spaceIndex[0]||(i == spaceIndex[1] ) || s.charAt(i) != ' ') {
						stringBuilder.append(s.charAt(i));
						// When the rebuilt text reaches 4 or 9 characters without a space before
						// the last one, a space is inserted: typing "1381" becomes "138 1".
						if ((stringBuilder.length() == 4||stringBuilder.length() == 9)
							&& stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
							stringBuilder.insert(stringBuilder.length() - 1, ' ');
						}
					}
				}

				// setText runs this watcher again; on that pass the rebuilt text equals the input,
				// so the recursion stops.
				if (!stringBuilder.toString().equals(s.toString())) {
					int index = start + 1;
					// Cursor fix-up for the example above: start 3, before 0, a space at index 3,
					// so index goes from 4 to 5, after "138 1". Deleting moves it back instead.
					if (stringBuilder.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
						raldator_mobile_verify_number.setText(stringBuilder.toString());
						raldator_mobile_verify_number.setSelection(index);

				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextWatcher mWatcherRegCode = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same rule as the radio listener: a non-empty code and the agreement checked.
			if (!TextUtils.isEmpty(s.toString()) && isChecked) {
                raldator_mobile_reg_btn.setEnabled(true);
            } else {
            	raldator_mobile_reg_btn.setEnabled(false);
            }
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextWatcher mWatcherLogin = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
            // Shared by the code and password fields, so the login button follows only the field
            // being edited. The clear icon is shown only in password mode (mLoginMode == 2).
            if (TextUtils.isEmpty(str)) {
            	raldator_mobile_login_btn.setEnabled(false);
            } else {
            	raldator_mobile_login_btn.setEnabled(true);
            }
            // The clear icon belongs to the password field only, so in code mode its visibility is
            // left alone.
            if (mLoginMode == 2) {
				if (str != null && str.length() > 0) {
					raldator_mobile_login_close.setVisibility(View.VISIBLE);
				} else {
					raldator_mobile_login_close.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * 获取推荐码
	 */
	public void getPromoCode(){
		// The install callback arrives asynchronously and sets mPromoCode only if the install data
		// is JSON holding an "inv" string.
		OpenInstall.getInstall(new AppInstallAdapter() {
			@Override
			public void onInstall(AppData appData) {
				appData.getChannel();
					if (appData.getData() != null) {
						try {
							JSONObject object = new JSONObject(appData.getData());
							mPromoCode = object.getString("inv");
						} catch (JSONException e) {
							e.printStackTrace();
						}					
						Log.d("OpenInstall", "appData.getData()= " + appData.getData()+ "\n" + mPromoCode);
				}
			}
		});

	}
}
