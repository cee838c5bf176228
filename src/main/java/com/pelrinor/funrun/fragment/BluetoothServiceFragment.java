/*
 * Builds a device settings screen with toggles for SMS, call and always-forward notifications, a
 * theme picker, and rows that open the alarm, help, about, app-selection, accessibility and
 * Bluetooth settings screens. onCreateView inflates the layout; initComponent then finds the
 * views, initListener attaches handlers that use those fields, and initBt_State sets the toggles
 * from PreferenceData, so this order must hold. The SMS and call toggles start or stop parts of
 * the MainService singleton and save their state through the shared editor, and onDestroy saves
 * all three toggle states again. The theme picker stores its choice in the style_preference store
 * and announces it by broadcast.
 */
package com.pelrinor.funrun.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.pelrinor.funrun.view.WheelView;

public class BluetoothServiceFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the title; nothing else in this class reads it.
	 */
	private static final String ARG_SECTION_TITLE = "bluetoole_title";
	/**
	 * Opens the system accessibility settings when show_accessibility_layout is tapped, though
	 * initComponent hides that row.
	 */
	private static final Intent ACCESSIBILITY_INTENT = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

	private ToggleButton smsButton;
	private ToggleButton callButton;
	private ToggleButton always_forward_button;
	private RelativeLayout show_accessibility_layout;

	/**
	 * Editor over the default shared preferences, created in onCreateView before any toggle
	 * listener can use it.
	 */
	private Editor editor;


	private TextView backTv;
	private RelativeLayout switchSkinRelativeLayout;
	private RelativeLayout mBluetooth, userhelp,mAbout,mAlarmClock;
	private RelativeLayout rlayout_application_notification;

	private RelativeLayout mFindDevice;

	private MainService service;

	private LinearLayout mainLayout;

	public static BluetoothServiceFragment newInstance(String title) {
		BluetoothServiceFragment fragment = new BluetoothServiceFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	public BluetoothServiceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The editor must exist before initListener, because the SMS, call and always-forward
		// handlers commit through it.
		editor = sharedPreferences.edit();

		mBlueView = inflater.inflate(R.layout.bluetooth_notice_setting,
				container, false);
		initComponent();
		initListener();
		// Runs after initListener; setChecked does not trigger the OnClickListeners, so restoring
		// the saved states starts or stops nothing.
		initBt_State();

		// Only a saved-on SMS toggle starts MainService here; a call toggle that is on by itself
		// does not.
		if (smsButton.isChecked()) {
			startMainService();
		}

		return mBlueView;
	}

	private View mBlueView;

	/**
	 * Copies the three saved toggle states from PreferenceData into the buttons.
	 */
	private void initBt_State() {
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
		// The accessibility row is always hidden, so its listener only fires if something makes it
		// visible again.
		show_accessibility_layout.setVisibility(View.GONE);
		rlayout_application_notification = (RelativeLayout) mBlueView.findViewById(R.id.notice_app_list);
		mFindDevice = (RelativeLayout) mBlueView.findViewById(R.id.lookfor_tv);
		mFindDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查找设备服务
				MainService mService = MainService.getInstance();
				// A missing service or a false result from sendPhoneData shows the same
				// not-connected toast.
				if (mService != null) {
					if (!mService.sendPhoneData("0006look")) {
						Toast.makeText(getActivity(), R.string.ble_not_connected, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getActivity(), R.string.ble_not_connected, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mainLayout = (LinearLayout) mBlueView.findViewById(R.id.layout_bleservice_ll);
		// Returning true consumes every touch that reaches the root layout, so touches on empty
		// areas do not pass through to views behind this fragment.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mBluetooth = (RelativeLayout) mBlueView.findViewById(R.id.ble_settings_tv);
		userhelp = (RelativeLayout) mBlueView.findViewById(R.id.user_help_tv);
		mAbout = (RelativeLayout) mBlueView.findViewById(R.id.about_tv);
		mAlarmClock = (RelativeLayout) mBlueView.findViewById(R.id.alarmclock_tv);
		switchSkinRelativeLayout = (RelativeLayout) mBlueView.findViewById(R.id.switch_skin_tv);
	}

	private void initListener() {

		// Shows a bottom popup with a wheel of three themes: index 0 white, 1 black and 2
		// follow-system.
		switchSkinRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				/** 切换皮肤 **/
				String[] themes = new String[] { BluetoothServiceFragment.this.getString(R.string.theme_white),
						BluetoothServiceFragment.this.getString(R.string.theme_black),
						BluetoothServiceFragment.this.getString(R.string.theme_auto) };

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu,
						null);
				wheelView = (WheelView) view.findViewById(R.id.targetWheel);
				wheelView.setAdapter(new StrericWheelAdapter(themes));
				SharedPreferences mSharedPreferences_style = getActivity().getSharedPreferences("style_preference",
						Context.MODE_APPEND);
				// With no stored value the wheel opens on index 1, the black theme; the same
				// default of 1 is used for the comparison on confirm.
				wheelView.setCurrentItem(mSharedPreferences_style.getInt("select_style",1));

				wheelView.setCyclic(false);//是否可循环滑动
				wheelView.setInterpolator(new AnticipateOvershootInterpolator());//设置滑动的模式
				view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				});
				view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is built after these handlers are attached, so the null and
						// isShowing checks run against the popup as it is at click time.
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							// Follow-system (index 2) is always saved and broadcast, even if it
							// was already chosen. This lets receivers re-check the system setting.
							if(wheelView.getCurrentItem()==2){
								/** 跟随系统**/
								Editor mEditor = getActivity().getSharedPreferences("style_preference",
										Context.MODE_APPEND).edit();

								mEditor.putInt("select_style",wheelView.getCurrentItem());
								mEditor.commit();
								mPopupWindow.dismiss();

								Intent it=new Intent();
								it.setAction("KCT_STYLE_SWITCH_ACTION");
								it.putExtra("select_style", wheelView.getCurrentItem());
								BluetoothServiceFragment.this.getActivity().sendBroadcast(it);

							}else{
								/** 其他**/
								SharedPreferences mSharedPreferences_style = getActivity().getSharedPreferences("style_preference",
										Context.MODE_APPEND);
								// Any other choice is saved only if it differs from the stored
								// one. Example: stored 1 and picked 1 just closes the popup;
								// picked 0 stores 0 and broadcasts KCT_STYLE_SWITCH_ACTION with
								// select_style 0.
								if (wheelView.getCurrentItem() ==mSharedPreferences_style.getInt("select_style",1)) {
									mPopupWindow.dismiss();
								} else {
									Editor mEditor = getActivity().getSharedPreferences("style_preference",
											Context.MODE_APPEND).edit();

									mEditor.putInt("select_style",wheelView.getCurrentItem());
									mEditor.commit();
									mPopupWindow.dismiss();
									Intent it=new Intent();
									it.setAction("KCT_STYLE_SWITCH_ACTION");
									it.putExtra("select_style", wheelView.getCurrentItem());
									BluetoothServiceFragment.this.getActivity().sendBroadcast(it);
								}
							}

						}
					}
				});

				// The popup is focusable (last argument true), so it takes input until dismissed.
				mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setAnimationStyle(R.style.infopopwindow_anim_style);
				// mBluetooth only supplies the window to attach to; the popup sits at the bottom
				// of the screen.
				mPopupWindow.showAtLocation(mBluetooth, Gravity.BOTTOM, 0, 0);
			}
		});

		mAlarmClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AlarmClockActivity.class);
				startActivity(intent);
			}
		});

		mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						AboutActivity.class);
				startActivity(mIntent);
			}
		});


		userhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent(getActivity(),
						UserHelpActivity.class);
				startActivity(nIntent);
			}
		});

		mBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Bluetooth settings screen.
				Intent intent = new Intent( "android.settings.BLUETOOTH_SETTINGS");
				startActivity(intent);
			}
		});

		// 短信、来电、其他服务
		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainService service = MainService.getInstance();
				// With no running service the button still flips on screen, but nothing is
				// started, stopped or saved here; onDestroy later stores whatever state is shown.
				if (service != null) {
					if (smsButton.isChecked()) {
						service.startSmsService();
					} else {
						service.stopSmsService();
					}
					// Uses the same key that onDestroy writes, so the two writes agree.
					editor.putBoolean(
							"enable_sms_service_preference",
							smsButton.isChecked());
					editor.commit();
				}
			}
		});
		// 其他服务
		always_forward_button.setOnClickListener(new View.OnClickListener() {
			// Saves the preference only; unlike SMS and call, this toggle makes no service call.
			public void onClick(View v) {
				editor.putBoolean("always_forward_preference",
						always_forward_button.isChecked());
				editor.commit();
			}
		});
		// 来电服务
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainService service = MainService.getInstance();
				// Same flow as the SMS toggle, applied to the call service and its preference key.
				if (service != null) {
					if (callButton.isChecked()) {
						service.startCallService();
					} else {
						service.stopCallService();
						Log.e("dmm", "off");
					}
					editor.putBoolean(
							"enable_call_service_preference",
							callButton.isChecked());
					editor.commit();
				}
			}
		});
		
rlayout_application_notification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SelectNotifiActivity.class));
 
			}
		});

		show_accessibility_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

					startActivity(ACCESSIBILITY_INTENT);

			}
		});
		backTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				BluetoothServiceFragment.this.getActivity().finish();
			}
		});
	}



	/**
	 * Starts MainService so that the MainService.getInstance calls in the handlers can find it
	 * later.
	 */
	private void startMainService() {
		Intent startServiceIntent = new Intent(getActivity(), MainService.class);
		getActivity().startService(startServiceIntent);
	}

	private PopupWindow mPopupWindow;

	private WheelView wheelView;
	
	
	

	@Override
	public void onDestroy() {
		Log.e("TAG", "............!!!!!!!!");
		// Writes all three toggle states through PreferenceData's shared preferences with the same
		// keys the handlers use. This saves the shown states even when a handler skipped saving
		// because the service was missing.
		Editor sharedata = PreferenceData.sSharedPreferences.edit();
		sharedata.putBoolean("enable_sms_service_preference",
				smsButton.isChecked());

		sharedata.putBoolean("enable_call_service_preference",
				callButton.isChecked());

		sharedata.putBoolean("always_forward_preference",
				always_forward_button.isChecked());
		sharedata.commit();
		Log.e("TAG", "............!!!!!!!!");
		super.onDestroy();
	}
}
