/*
 * Shows the about screen. It applies a black or white theme chosen from the select_style
 * preference, or from the hour of day, before the layout is inflated. It fills in the installed
 * version name and wires the text views to close the screen, request an update check, or open the
 * feedback and privacy screens. myHandler turns an integer message code into the matching update
 * dialog.
 */
package com.pelrinor.funrun.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.funrun.net.HttpToService;
import com.pelrinor.funrun.net.NetWorkUtils;
import com.pelrinor.funrun.util.DailogUtils;
import com.pelrinor.funrun.util.UTIL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.util.EncodingUtils;

public class AboutActivity extends AppCompatActivity {

	private static final String TAG = "AboutActivity";
	public static boolean isLatestVersion = true ;

	private TextView back_tv;
	private TextView version_tv , privacy_tv , version_code , feedback_tv;
	private String mtxtPath;//存放数据的文件所在的文件夹的路径,
	private String txtFileName = "sport_track.txt";
	private String trackFileName = "movetrack_app.txt";
	/**
	 * Set to this activity at the start of onCreate, before initControls runs, so the click
	 * listeners can hand it to the connectivity check and to HttpToService.
	 */
	private Context context;
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context=this;

		// select_style defaults to 1 when it has never been stored. 1 picks the black theme, 0 the
		// white one, and any other value falls through to choosing by the current hour.
		int style = getSharedPreferences("style_preference", Context.MODE_APPEND).getInt("select_style", 1);

		if (style == 1) {
			setTheme(R.style.KCTStyleBlack);
		} else if(style == 0){
			setTheme(R.style.KCTStyleWhite);
		}else{
			SimpleDateFormat format = UTIL.getFormat("HH");
			int h=Integer.parseInt(format.format(System.currentTimeMillis()));

			// Hours 6 through 17 inclusive count as day. For example, at 17:59 the "HH" format
			// gives 17 and the white theme applies; at 18:00 it gives 18 and the black theme
			// applies.
			if(h>=6 && h<=17){

				setTheme(R.style.KCTStyleWhite);
			}else{

				setTheme(R.style.KCTStyleBlack);
			}
		}

		// Inflated only after setTheme so the views take the chosen style. initControls looks its
		// views up in this layout, so it must run after this call.
		setContentView(R.layout.about);

		initControls();


	}

	protected void loadTestFile() {


		// 判断sdcard是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// SD卡存在,则使用SD卡根目录下的文件夹
			mtxtPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mtxtPath = mtxtPath + File.separator + "fundopartertrack";

		} else {

			// SD卡不存在,则使用应用内部存储目录
			mtxtPath = getApplicationContext().getFilesDir().getAbsolutePath();

		}

		File file = new File(mtxtPath);
		if (!file.exists()) {
			Log.e(TAG, "运动轨迹文件夹不存在");
			file.mkdirs();
		}

		//在目录下建立指定的.txt文件
		File logFile = new File(mtxtPath, txtFileName);

		if (logFile.exists()) {
		}else{
			Log.e(TAG, "运动轨迹文件.txt不存在");
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}


		String  message="I Love you,Can I reknow you?";
		//将数据写入.txt文件中
		writeFileData(logFile,message);


		readTrackData(mtxtPath+"//"+trackFileName);

	}

	private void readTrackData(String string) {


		StringBuffer sb = new StringBuffer();
		File file = new File(mtxtPath+"//"+trackFileName);

		//打开文件输入流
		FileInputStream fileInputStream ;
		try {
			fileInputStream = new FileInputStream(file);
			byte[] buffer = new byte[10];
			fileInputStream.read(buffer);
			String bufStr = EncodingUtils.getString(buffer, "utf-8");
			fileInputStream.close();
			Log.e(TAG , "读取txt文件内的内容bufStr  ="+bufStr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}



	}


	//写入数据
	private void writeFileData(File fileName ,String message)
	{
		try
		{
			FileWriter fw = new FileWriter(fileName, true);
			fw.write(message+"\n");
			fw.close();
			System.out.println(fw);
		}
		catch(Exception e){

		}

	}

	//读取数据
	private void readFileData(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		File file = new File(mtxtPath+"//"+txtFileName);
		FileInputStream fileInputStream ;
		int ch;
		char ach ;
		try {
			fileInputStream = new FileInputStream(file);

			while((ch= fileInputStream.read()) != -1){
				ach = (char) ch;
				sb.append(ach);

			}
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e(TAG , "读取txt文件内的内容 ="+sb.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button closes the screen. The call still goes on to the
			// superclass, and its result is what is returned.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initControls() {
		back_tv = (TextView) findViewById(R.id.about_back_tv);
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		version_code = (TextView) findViewById(R.id.version_code);
		version_tv = (TextView) findViewById(R.id.versionRenewal_tv);
		feedback_tv = (TextView) findViewById(R.id.feedback_tv);
		privacy_tv = (TextView) findViewById(R.id.privacy_policy_tv);

		// The label shows getCurrentVersion's text, which includes the beta suffix.
		version_code.setText(getCurrentVersion());

		version_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The update request is started only when NetWorkUtils reports a connection.
				// Otherwise a short toast shows check_fail_message and nothing is requested.
				if(NetWorkUtils.isConnect(context)){
					HttpToService httpToService=new HttpToService(context);
					httpToService.start();
				}else{
					Toast.makeText(AboutActivity.this, R.string.check_fail_message, Toast.LENGTH_SHORT).show();
				}

			}
		});

		feedback_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, SuggestionFeedBackActivity.class);
				startActivity(mIntent);
			}
		});

		privacy_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, PrivacyPolicyActivity.class);
				startActivity(mIntent);
			}
		});

	}



	/**
	 * Builds versionName followed by the beta_version string in parentheses, for example "X (" +
	 * beta text + ")" for a versionName X. If the package lookup fails, "(unknown)" takes the
	 * name's place and the stack trace is printed.
	 */
	public String getCurrentVersion() {

		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "(unknown)";
			e.printStackTrace();
		}

		return versionName + " (" + getString(R.string.beta_version) + ")";
	}

	/**
	 * Created without a Looper, so it runs messages on the thread that constructs the activity.
	 * Code that posts to it picks the dialog by what: 1 offers the new-version update, 2 reports
	 * that no update exists, and any other value does nothing.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					DailogUtils.doNewVersionUpdate(AboutActivity.this);
					break;
				case 2:

					DailogUtils.notNewVersionUpdate(AboutActivity.this);
					break;
			}
		};
	};


}
