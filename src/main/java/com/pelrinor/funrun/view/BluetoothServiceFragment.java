/*
 * Settings screen that inflates a layout, restores three notification toggles from PreferenceData
 * and wires each row to an action. The actions open system Bluetooth or accessibility settings,
 * launch the alarm, about, help and app-notification activities, send a find command through
 * MainService, or pick a theme from a popup wheel. onCreateView must call initComponent before
 * initListener and initBt_State, because both use the views it looks up. Toggle clicks commit to
 * the default SharedPreferences at once, and onDestroy writes the same three keys again through
 * PreferenceData's shared preferences.
 */
package com.pelrinor.funrun.view;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.adapter.StrericWheelAdapter;
import com.pelrinor.funrun.main.AboutActivity;
import com.pelrinor.funrun.main.AlarmClockActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.main.SelectNotifiActivity;
import com.pelrinor.funrun.main.UserHelpActivity;

public class BluetoothServiceFragment extends Fragment {
	private RelativeLayout mBluetooth,userhelp,mAbout,mAlarmClock,switchSkinRelativeLayout;
	private RelativeLayout rlayout_application_notification;
	private  View mBlueView;
	private SharedPreferences.Editor editor;
	private ToggleButton smsButton, callButton,always_forward_button;
	private TextView backTv;
	private RelativeLayout show_accessibility_layout;
	private RelativeLayout mFindDevice;
	/**
	 * Built once for the class and reused by every click on the accessibility row.
	 */
	private final static Intent ACCESSIBILITY_INTENT = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

	/**
	 * newInstance stores the title under this key; nothing in this class reads it back.
	 */
	private static final String ARG_SECTION_TITLE = "bluetoole_title";
	private LinearLayout mainLayout;
	private PopupWindow mPopupWindow;
	private WheelView wheelView;
	private MainService service;

	public static BluetoothServiceFragment newInstance(String bluetoolTitle) {
		BluetoothServiceFragment fragment = new BluetoothServiceFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, bluetoolTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// One editor serves all three toggle listeners for the life of this view; each commit
		// writes only the change made since the last commit.
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.edit();
		mBlueView = inflater.inflate(R.layout.bluetooth_notice_setting,
				container, false);
		initComponent();
		initListener();
		// Restores toggle states only after initListener; the listeners react to clicks, not to
		// setChecked, so restoring writes nothing back.
		initBt_State();
		// The service starts here only when the SMS toggle was restored as on; turning the toggle
		// on later saves the preference but does not start the service from this class.
		if (smsButton.isChecked()){
			startMainService();
		}
		return mBlueView;
	}

	private void initBt_State() {
		// Starting states come from PreferenceData, not from the default preferences the editor
		// writes to.
		smsButton.setChecked(PreferenceData.isSmsServiceEnable());
		callButton.setChecked(PreferenceData.isCallServiceEnable());
		always_forward_button.setChecked(PreferenceData.isAlwaysForward());
	}

	private void initComponent() {

		smsButton = (ToggleButton) mBlueView.findViewById(R.id.enable_notifi_service_mms_preference);
		callButton = (ToggleButton) mBlueView.findViewById(R.id.enable_notifi_service_call_preference);
		always_forward_button = (ToggleButton) mBlueView.findViewById(R.id.enable_notifi_service_notice_preference);
		backTv = (TextView) mBlueView.findViewById(R.id.blt_back_tv);
		show_accessibility_layout = (RelativeLayout) mBlueView.findViewById(R.id.accessibility_rl);
		rlayout_application_notification = (RelativeLayout) mBlueView.findViewById(R.id.notice_app_list);
		mFindDevice = (RelativeLayout) mBlueView.findViewById(R.id.lookfor_tv);
		mFindDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainService service = MainService.getInstance();
				if(service != null){
					// A false return gets the same toast as a missing service, so the user cannot
					// tell the two cases apart.
					if(!service.sendPhoneData("0006look")){
						Toast.makeText(getActivity(), R.string.ble_not_connected, Toast.LENGTH_SHORT).show();
					}}else{
					Toast.makeText(getActivity(), R.string.ble_not_connected, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mainLayout = (LinearLayout) mBlueView.findViewById(R.id.layout_bleservice_ll);
		mainLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Consumes every touch that lands on the root layout itself, so the touch is not
				// passed on to the parent.
				return true;
			}
		});

		mBluetooth = (RelativeLayout) mBlueView.findViewById(R.id.ble_settings_tv);
		userhelp = (RelativeLayout) mBlueView.findViewById(R.id.user_help_tv);
		mAbout = (RelativeLayout) mBlueView.findViewById(R.id.about_tv);
		mAlarmClock  = (RelativeLayout) mBlueView.findViewById(R.id.alarmclock_tv);
		switchSkinRelativeLayout = (RelativeLayout)mBlueView.findViewById(R.id.switch_skin_tv);
	}

	private void initListener() {
		switchSkinRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array order fixes the wheel indices that are stored and broadcast: 0 white,
				// 1 black, 2 auto.
				String[] themes = new String[]{getString(R.string.theme_white), getString(R.string.theme_black), getString(R.string.theme_auto)};//主题

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu, null);
				wheelView = (WheelView)view.findViewById(R.id.targetWheel);
				wheelView.setAdapter(new StrericWheelAdapter(themes));
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND);
				// With nothing stored, the wheel opens on index 1.
				wheelView.setCurrentItem(sharedPreferences.getInt("select_style", 1));
				wheelView.setCyclic(false);
				wheelView.setInterpolator(new AnticipateOvershootInterpolator());
				view.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPopupWindow != null && mPopupWindow.isShowing()){
							mPopupWindow.dismiss();
						}
					}
				});

				view.findViewById(R.id.btnConfirm).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPopupWindow != null && mPopupWindow.isShowing()){

							// Auto (index 2) is always saved and broadcast, even when it is
							// already the stored choice.
							if(wheelView.getCurrentItem() == 2){
								SharedPreferences.Editor preferencesEditor = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND).edit();
								preferencesEditor.putInt("select_style", wheelView.getCurrentItem());
								preferencesEditor.commit();
								mPopupWindow.dismiss();
								Intent intent = new Intent();
								intent.setAction("KCT_STYLE_SWITCH_ACTION");
								intent.putExtra("select_style", wheelView.getCurrentItem());
								getActivity().sendBroadcast(intent);
							}else{
								SharedPreferences sharedPreferences = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND);
								// For index 0 or 1, a pick equal to the stored value only closes
								// the popup. For example, stored 0 and picked 1 saves 1 and
								// broadcasts select_style 1.
								if(wheelView.getCurrentItem() == sharedPreferences.getInt("select_style", 1)){
									mPopupWindow.dismiss();
								}else{
									SharedPreferences.Editor preferencesEditor = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND).edit();
									preferencesEditor.putInt("select_style", wheelView.getCurrentItem());
									preferencesEditor.commit();
									mPopupWindow.dismiss();
									Intent intent = new Intent();
									intent.setAction("KCT_STYLE_SWITCH_ACTION");
									intent.putExtra("select_style", wheelView.getCurrentItem());
									getActivity().sendBroadcast(intent);
								}
							}
						}
					}
				});
				// The last argument makes the popup focusable, so it takes key input while it is
				// open.
				mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setAnimationStyle(R.style.infopopwindow_anim_style);
				// mAlarmClock only provides the window to attach to; the popup sits at the bottom
				// of that window, not next to the row.
				mPopupWindow.showAtLocation(mAlarmClock,Gravity.BOTTOM, 0, 0);
			}
		});
		mAlarmClock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				service = MainService.getInstance();
				Intent intent=new Intent(getActivity(),AlarmClockActivity.class);
				startActivity(intent);
			}
		});
		//关于设置页面
		mAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						AboutActivity.class);
				startActivity(mIntent);
			}
		});
		//用户帮助页面
		userhelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent(getActivity(),
						UserHelpActivity.class);
				startActivity(nIntent);
			}
		});
		//手机蓝牙配置页面
		mBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
				startActivity(intent);
			}
		});

		smsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the ToggleButton has already flipped, so isChecked
				// gives the new state.
				editor.putBoolean(
						"enable_sms_service_preference", smsButton
								.isChecked());
				editor.commit();
			}
		});

		// Same pattern as the SMS toggle: save the flipped state and commit at once.
		always_forward_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putBoolean(
						"always_forward_preference", always_forward_button
								.isChecked());
				editor.commit();
			}
		});

		// Saves the call toggle the same way. The service reads these flags on its own; nothing
		// here notifies it.
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putBoolean("enable_call_service_preference",
						callButton.isChecked());
				editor.commit();
			}
		});
		//默认应用提醒设置页面
		rlayout_application_notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SelectNotifiActivity.class));
				}
		});

		//显示 辅助功能 辅助按钮
		show_accessibility_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ACCESSIBILITY_INTENT);
			}
		});
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}
		});
	}

	/**
	 * Starts MainService as a started service. Repeated calls in a later onCreateView reach the
	 * running service again rather than creating a second one.
	 */
	private void startMainService() {
		Intent startServiceIntent = new Intent(getActivity(), MainService.class);
		getActivity().startService(startServiceIntent);
	}

	@Override
	public void onDestroy() {
		Log.e("TAG", "............!!!!!!!!");
		// Saves the current toggle states again on teardown, through PreferenceData's preferences
		// instead of the default ones the listeners use.
		SharedPreferences.Editor sharedata = PreferenceData.sSharedPreferences.edit();
		sharedata.putBoolean(
				"enable_sms_service_preference", smsButton
						.isChecked());
		sharedata.putBoolean(
				"enable_call_service_preference",
				callButton.isChecked());
		sharedata.putBoolean(
				"always_forward_preference",
				always_forward_button.isChecked());
		sharedata.commit();
		Log.e("TAG", "............!!!!!!!!");
		super.onDestroy();
	}
}
