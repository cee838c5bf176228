/*
 * Signs a user in either by email and password or through WeChat, then closes itself once the
 * server returns a usable profile. For email, the login button checks the fields, hashes the
 * password with MD5 and sends a login URL through the shared HTTPController; the reply comes back
 * to the handler field under EmailWhat. For WeChat, a click sends an SDK authorization request,
 * and onResume later picks up the resulting code from the "WXPrefsFiles" preferences. It exchanges
 * that code for tokens and user info, stores the nickname and head image there, and asks the
 * server to log in under WXWhat. The handler then reads those stored values back, so dealWXLogin
 * must commit them before it sends the request.
 */
package com.pelrinor.funrun.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarel.data.User;
import com.pelrinor.funrun.net.HTTPController;
import com.pelrinor.funrun.net.NetWorkUtils;
import com.pelrinor.funrun.util.LoadingDialog;
import com.pelrinor.funrun.util.Resolve;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.WXLoginGetInfo;
import com.pelrinor.funrun.util.WXShearedUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements Handler.Callback {

	private TextView mRegistered_tv;
	private TextView QQlogin_tv;
	private TextView WXlogin_tv;
	private HTTPController hc;
	/**
	 * Compile-time constant message codes, so they can serve as case labels; each request passes
	 * one to getNetworkData and the handler switches on msg.what to tell which login a reply
	 * belongs to.
	 */
	private final int QQWhat = 1;
	private final int WXWhat = 2;
	private final int EmailWhat = 3;
	private User user = null;
	private EditText emailtext;
	private EditText pwdtext;
	private TextView loginbtn;
	private String emailstring;
	private String pwdstring;
	private String md5pwd;
	/**
	 * Exists only during an email request: it is created when the request is sent and dismissed
	 * and nulled when the EmailWhat reply arrives.
	 */
	private LoadingDialog landingLoadDialog = null;
	private RelativeLayout titlelayout;
	private TextView directly_use_tv;
	private TextView tv_line;
	private TextView findPassWord;
	/**
	 * Both this field and WXuserPreferences are opened on the same "WXPrefsFiles" file, which
	 * carries the WeChat code, nickname and head image URL between dealWXLogin and the handler.
	 */
	public SharedPreferences WXcodePreferences;
	private IWXAPI api;
	private String gettokenstr;
	private String refresh_token;
	private String access_token;
	private String openid;
	private String wxuserinfostr;
	public SharedPreferences WXuserPreferences;
	private String wxusernickname;
	private String wxheadimgurl;
	private String WX_PACKAGE_NAME = "com.tencent.mm";
	public static String QQOPENID = "";
	public static String QQTOKEN = "";
	private TextView back_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		
		initContorl();
	}
	private void initContorl() {
		loginbtn=(TextView) findViewById(R.id.login_button);
		mRegistered_tv = (TextView) findViewById(R.id.no_account_text);
		QQlogin_tv = (TextView) findViewById(R.id.tv_login_qq);
		WXlogin_tv = (TextView) findViewById(R.id.tv_login_wx);
		emailtext = (EditText) findViewById(R.id.login_email_id);
		pwdtext = (EditText) findViewById(R.id.login_password_id);
		findPassWord = (TextView) findViewById(R.id.miss_password_text);

		directly_use_tv = (TextView) findViewById(R.id.login_directly_use);
		tv_line = (TextView) findViewById(R.id.login_xiexian);

		Intent intent = getIntent();
		titlelayout = (RelativeLayout) findViewById(R.id.login_title_rl);
		// With the "isShow" extra set, the title bar is shown and the skip-login option and its
		// divider are hidden; without it the layout defaults stay.
		if (intent.getBooleanExtra("isShow", false)) {
			titlelayout.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.GONE);
			directly_use_tv.setVisibility(View.GONE);

		}
		directly_use_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing after starting MainActivity keeps Back from returning to the login
				// screen.
				Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		back_tv = (TextView)findViewById(R.id.login_back_tv);
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		QQlogin_tv.setOnClickListener(new ThirdPartyLoginOnClick());
		WXlogin_tv.setOnClickListener(new ThirdPartyLoginOnClick());
		// The singleton is opened here, before either login path can call getNetworkData on it.
		hc=HTTPController.getInstance();
		hc.open(getApplicationContext());
		
		mRegistered_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(LoginActivity.this, RegisteredActivity.class);
				startActivity(mIntent);
			}
		});
		
		findPassWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-blank email opens password recovery; it travels under the extra key
				// "emali", which the receiving screen must read with that exact spelling.
				if((emailtext.getText().toString().trim()!=null)&&(!emailtext.getText().toString().trim().equals(""))){

				Intent mIntent = new Intent(LoginActivity.this, FindBackPassWordActivity.class);

				mIntent.putExtra("emali", emailtext.getText().toString().trim());
				startActivity(mIntent);

				}else{

					Toast.makeText(getApplicationContext(), R.string.user_null, Toast.LENGTH_SHORT).show();
				}
			}

			
		});
		// Attaches the login button's listener; nothing is sent until the user taps.
		EmailLogin();
	}
	

	private void EmailLogin(){
		loginbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkUtils.isConnect(LoginActivity.this)){
					emailstring=emailtext.getText().toString().trim();
					pwdstring=pwdtext.getText().toString().trim();
					// Both-empty is tested first so it gets its own message; for example an empty
					// email with password "abc" falls to the second branch and shows user_null.
					if(emailstring.isEmpty()&&pwdstring.isEmpty()){
						Toast.makeText(LoginActivity.this, R.string.user_password_null, Toast.LENGTH_SHORT).show();
					}else if(emailstring.isEmpty()){
						Toast.makeText(LoginActivity.this, R.string.user_null, Toast.LENGTH_SHORT).show();
					}else if(pwdstring.isEmpty()){
						Toast.makeText(LoginActivity.this, R.string.password_null, Toast.LENGTH_SHORT).show();
					}else if((emailstring!=null) && (pwdstring!=null)){
						// Only the hex hash is sent as pwd; it needs no URL encoding, while the
						// email goes through RegisteredActivity.encode.
						md5pwd = MD5PWD(pwdstring);

						String url="http://www.sportserver.example/export/login1.php?user="+RegisteredActivity.encode(emailstring)+"&pwd="+ md5pwd;
						System.out.println("LoginActivity-----loginbtn----user="+emailstring);
						// A dialog that is already showing is kept rather than stacked on repeated
						// taps, but each tap still sends its own request.
						if (landingLoadDialog == null || !landingLoadDialog.isShowing()) {
							landingLoadDialog = new LoadingDialog(LoginActivity.this, getString(R.string.login_pull_to_refresh));
							landingLoadDialog.setCancelable(true);
							landingLoadDialog.show();
						}
						hc.getNetworkData(url, handler, EmailWhat);
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.my_network_disconnected, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	// Lower-case hex MD5 of the UTF-8 bytes
	private String MD5PWD(String input){
	    byte[] hash;
	    try {
	        hash = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }

	    StringBuilder hex = new StringBuilder(hash.length * 2);
	    for (byte b : hash) {
	        // Pads bytes below 16 with a leading zero so the result is always 32 characters; for
	        // example 0x0A gives "0a" instead of "a", and b & 0xFF turns a negative byte such as
	        // -1 into 255, giving "ff".
	        if ((b & 0xFF) < 0x10)
	            hex.append("0");
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString();
	}
	
	/**
	 * Built in a field initializer, so it is tied to the main thread's looper and its callback
	 * runs where toasts and finish() can be called; returning false also lets the Handler's own
	 * handleMessage run.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QQWhat:// qq登陆界面
				// This case only parses the reply into user; it neither stores preferences nor
				// closes the screen.
				String myMessage=String.valueOf(msg.obj);

				user = Resolve.resolveMyInfo(getApplicationContext(), myMessage);
				
				Log.e("LoginActivity","myMessage = "+myMessage);
				
				break;
			case WXWhat:
				String myWXMessag=String.valueOf(msg.obj);
				Log.e("LoginActivity","myMessag = "+myWXMessag);
				user = Resolve.resolveMyInfo(getApplicationContext(), myWXMessag);
				WXuserPreferences = getSharedPreferences("WXPrefsFiles", Context.MODE_PRIVATE);
				// The nickname read here was committed by dealWXLogin before the request was sent,
				// and is copied into the "user" preferences as the display name.
				String wxusernickname = WXuserPreferences.getString("WXusername", null);
				if (wxusernickname != null) {
					Log.e("LoginActivity()----WXWhat--wxusernickname=", wxusernickname);
					SharedPreUtil.savePre(LoginActivity.this, "user", "name", wxusernickname);
				}
				if (user != null) {
					String photoName = user.getFace();
					// A non-default server face name becomes a server URL, for example "abc.png"
					// becomes ".../faces/big/abc.png"; the default face is replaced by the WeChat
					// head image stored earlier.
					if (!(photoName.equals("__default.png"))) {
						String urlPhoto = "http://www.sportserver.example/member/faces/big/"+photoName;
						user.setFaceUrl(urlPhoto);
						
						SharedPreUtil.savePre(getApplicationContext(), "user", "faceUrl", urlPhoto);
					}else{
						//用微信登陆的
						String WXPhotourl = WXuserPreferences.getString("WXuserheadimgurl", null);
						user.setFaceUrl(WXPhotourl);
						SharedPreUtil.savePre(getApplicationContext(), "user", "faceUrl", WXPhotourl);
						
					}
					Log.e("LoginActivity", "-----------handle--------"+SharedPreUtil.readPre(getApplicationContext(), "user", "faceUrl"));
				    }
				// Closes the screen whether or not a profile was parsed.
				finish();
							
				break;
				
			case EmailWhat:
				// Dismissed before parsing, so the dialog closes even when the reply is malformed
				// or reports failure.
				if (landingLoadDialog != null && landingLoadDialog.isShowing()) {
					landingLoadDialog.dismiss();
					landingLoadDialog = null;
				}
				String myEmailMessage=String.valueOf(msg.obj);
				Log.e("LoginActivity","myEmailMessage = "+myEmailMessage);
				

				try {
					JSONObject jsObject = new JSONObject(myEmailMessage);

				// Result "0" means success and closes the screen, "5" means the account is not
				// active, and any other value is a failure; a missing "result" key throws and is
				// only printed.
				if ("0".equals(jsObject.getString("result"))) {
					Toast.makeText(LoginActivity.this, R.string.email_login_success, Toast.LENGTH_SHORT).show();

					finish();
				}else if("5".equals(jsObject.getString("result"))){
					
					Toast.makeText(LoginActivity.this,LoginActivity.this.getString(R.string.countnotactive), Toast.LENGTH_SHORT).show();
					
				} else {
					Toast.makeText(LoginActivity.this, R.string.email_login_fail, Toast.LENGTH_SHORT).show();
				}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The profile is parsed whatever the result code was; the screen closes again here
				// only if a user came back.
				user = Resolve.resolveMyInfo(getApplicationContext(), myEmailMessage);
				
				if (user != null) {
					String photoName = user.getFace();
					
					// Both branches append the face name to the same big-faces path, so
					// "__default.png" also becomes a server URL here, unlike the WeChat case.
					if (!(photoName.equals("__default.png"))) {
						
						Log.e("LoginActivity---", "process run here！111111111111111111");
						
						String urlPhoto = "http://www.sportserver.example/member/faces/big/"+photoName;
						user.setFaceUrl(urlPhoto);
						
						SharedPreUtil.savePre(getApplicationContext(), "user", "faceUrl", urlPhoto);
					}else{

						Log.e("LoginActivity---", "process run here！22222222222222");
						
						String urlPhoto = "http://www.sportserver.example/member/faces/big/"+photoName;
						user.setFaceUrl(urlPhoto);
						
						SharedPreUtil.savePre(getApplicationContext(), "user", "faceUrl", urlPhoto);
						
					}
					Log.e("LoginActivity", "-----------handle--------"+SharedPreUtil.readPre(getApplicationContext(), "user", "faceUrl"));
					finish();
				}
				
				break;
				
			}
			return false;
		}
	} );
	
	/**
	 * Returns {openid, access_token} from a JSON reply, or null if the text is not JSON or either
	 * key is missing.
	 */
	private String[] AnalyzeJson(String landingData){
		
		String []ss=null;
		try {
			JSONObject jsonObj=new JSONObject(landingData);
			ss=new String[2];
			ss[0]=jsonObj.getString("openid");
			ss[1]=jsonObj.getString("access_token");
		} catch (JSONException e) {
			return null;
		}
		return ss;
	}

	private class ThirdPartyLoginOnClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// One listener class serves both third-party buttons and tells them apart by view id.
			switch (v.getId()) {
			case R.id.tv_login_qq:
				if (!NetWorkUtils.isConnect(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.my_network_disconnected, Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case R.id.tv_login_wx:
				// Checks that the WeChat package is installed before creating and registering the
				// API; otherwise only a toast is shown.
				boolean reslut = new WXShearedUtil(LoginActivity.this,
						api).isInstallWx(WX_PACKAGE_NAME);
				if (reslut) {
					// 通过WXAPIFactory工厂，获取IWXAPI的实例
					api = WXAPIFactory.createWXAPI(LoginActivity.this,
							"YOUR_WX_APP_ID");
					// 将应用的appId注册到微信
					api.registerApp("YOUR_WX_APP_ID");
					
					// Requests the user-info scope; the authorization result reaches this activity
					// only as the "WXcode" preference, which onResume reads.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					api.sendReq(req);

				} else {
					Toast.makeText(LoginActivity.this, R.string.no_instail_wx,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
	}
	

	/**
	 * Returns the "figureurl_qq_2" value, or null when the text is not JSON or lacks that key.
	 */
	private String getQQPhoto(String jsonString) {
		JSONObject json = null;
		String photoUrl  = null;
		try {
			json = new JSONObject(jsonString);
			photoUrl = json.getString("figureurl_qq_2");
		} catch (JSONException e) {
		}
		return photoUrl;
	}

	public void getWXUserInfo(){
		WXcodePreferences = getSharedPreferences(
				"WXPrefsFiles", Context.MODE_PRIVATE);
		String WXcode = WXcodePreferences.getString("WXcode", null);
		Log.e("LoginActivity-----getWXUserInfo()---WXcode=", WXcode);
	}
	
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
 
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen like Back.
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
            	break;
        }  
        return super.onOptionsItemSelected(item); 
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
Log.d("yzy","activity....finish.....");
	}
	
	public void logout(){
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs each time the screen returns to the front, including after the WeChat authorization
		// screen closes.
		dealWXLogin();

	}
	
	
	private void dealWXLogin() {
		
		WXcodePreferences = getSharedPreferences("WXPrefsFiles",
				Context.MODE_PRIVATE);
		String WXcode = WXcodePreferences.getString("WXcode", null);
		// No pending code means no WeChat login is in progress, so nothing is touched.
		if (WXcode == null || WXcode.isEmpty()) {
			return;


		}
		Log.e("LoginActivity-----getWXUserInfo()---WXcode=", WXcode);

		 
		
		WXLoginGetInfo wxLoginGetInfo = new  WXLoginGetInfo();
		// Chains three calls in order: exchange the code for token JSON, then get an access token
		// from its refresh_token, then fetch the user info with that token and the openid.
		wxLoginGetInfo.WXLoginUtil(WXcode);
		gettokenstr = wxLoginGetInfo.getAccessToken();
		if (gettokenstr != null) {
			try {
				JSONObject js = new JSONObject(gettokenstr);
				refresh_token = js.getString("refresh_token");
				openid = js.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			access_token = wxLoginGetInfo.getValidAccessToken(refresh_token);
			if (access_token != null) {
				wxuserinfostr = wxLoginGetInfo.getUserInfo(access_token,openid);
				if (wxuserinfostr != null) {
					try {
						JSONObject js = new JSONObject(wxuserinfostr);
						wxheadimgurl = js.getString("headimgurl");
						wxusernickname = js.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				   if (wxuserinfostr != null) {
					Log.e("LoginActivity---Onresume() wxuserinfostr=", wxuserinfostr);
					Log.e("LoginActivity---Onresume() wxusernickname=", wxusernickname + "");
				   }					
					WXuserPreferences = getSharedPreferences("WXPrefsFiles", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = WXuserPreferences.edit();
					editor.putString("WXuserheadimgurl", wxheadimgurl);
					editor.putString("WXusername", wxusernickname);
					// commit() writes synchronously, so the handler's WXWhat case finds the
					// nickname and head image already stored when the server reply arrives.
					editor.commit();						
					// Logs in to the server with type=2, passing the WeChat openid and access
					// token.
					String Wxurl = "http://www.sportserver.example/export/login1.php?openid=" + openid
							+"&type=2"+"&acces_tokn=" + access_token;
					
					hc.getNetworkData(Wxurl, handler, WXWhat);
					Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(LoginActivity.this, R.string.wxauth_error, Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(LoginActivity.this, R.string.wxauth_error, Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(LoginActivity.this, R.string.wxauth_error, Toast.LENGTH_SHORT).show();
		}
		// Every path that found a code removes it, so a later onResume does not repeat the
		// exchange with the same code.
		SharedPreferences.Editor editor = WXcodePreferences.edit();
		editor.remove("WXcode");
		editor.commit();
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
