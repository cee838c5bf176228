/*
 * Checks that email and password are filled in, then sends a registration request with the
 * URL-encoded email and the MD5 hex of the password. On a result of "0" the screen closes. Its
 * static encode and isSuccess are also used by the password reset and feedback screens, so
 * changing either one changes all three.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrinor.funrun.net.HTTPController;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account (email, password) on the account server.
 */
public class RegisteredActivity extends AppCompatActivity implements Handler.Callback {

	private EditText email_et;
	private EditText pwd_et;
	private HTTPController hc;
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		email_et = (EditText) findViewById(R.id.registered_email_et);
		pwd_et = (EditText) findViewById(R.id.registered_pwd_et);
		hc = HTTPController.getInstance();
		hc.open(getApplicationContext());

		findViewById(R.id.registered_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = email_et.getText().toString().trim();
				String pwd = pwd_et.getText().toString().trim();
				// The login's checks, so that no account is made that the login refuses
				if (email.isEmpty() && pwd.isEmpty()) {
					// Both fields empty is tested first so that one toast names both; otherwise
					// the first empty field is named.
					Toast.makeText(getApplicationContext(), R.string.user_password_null, Toast.LENGTH_SHORT).show();
				} else if (email.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.user_null, Toast.LENGTH_SHORT).show();
				} else if (pwd.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.password_null, Toast.LENGTH_SHORT).show();
				} else {
					String url = "http://www.sportserver.example/export/register.php?email="
							+ encode(email) + "&pwd=" + md5(pwd);
					// The answer arrives on handler as msg.obj and is judged in handleMessage.
					hc.getNetworkData(url, handler, 0);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (isSuccess(msg.obj)) {
			Toast.makeText(getApplicationContext(), R.string.register_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	// Lower-case hex MD5 of the UTF-8 bytes, as the login sends it
	private static String md5(String pwd) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 reads the 16 bytes as a positive number, and %032x pads it
			// back to 32 hex digits, so a hash that starts with a zero byte still begins with
			// "00".
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a digest every Java platform must provide, so this is not expected to happen.
			throw new RuntimeException(e);
		}
	}

	// The account screens' shared bits: a URL value, and whether the answer is {"result":"0",...}
	static String encode(String value) {
		try {
			// Spaces become + and reserved characters become %XX escapes, so "a b@c" gives
			// "a+b%40c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean isSuccess(Object answer) {
		try {
			// A null answer becomes the text "null"; that, any text that is not a JSON object, or
			// an answer without result throws JSONException and counts as failure. Only a result
			// of exactly "0" counts as success.
			return "0".equals(new JSONObject(String.valueOf(answer)).getString("result"));
		} catch (JSONException e) {
			return false;
		}
	}
}
