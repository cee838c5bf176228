/*
 * Hosts the app's five-tab main screen. The bottom bar's radio buttons feed switchContent, which
 * adds each page fragment to one container the first time it is needed, then shows that page and
 * hides the others. The theme is picked before the layout is inflated, from a stored style value
 * or the hour of day, and a style broadcast runs that setup again with new fragment instances.
 * onStart may start an HttpToService. When a device address is saved as connected but the service
 * state is not 3, onStart also turns Bluetooth off and on, and SetTitleBroadcast finishes that
 * cycle and clears saved device data when a bond is removed.
 */
package com.pelrinor.funrun.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalrarel.data.User;
import com.jalrarel.service.BTNotificationApplication;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.fragment.AnalysisFragment;
import com.pelrinor.funrun.fragment.BluetoothServiceFragment;
import com.pelrinor.funrun.fragment.HealthFragment;
import com.pelrinor.funrun.fragment.HomeFragment;
import com.pelrinor.funrun.fragment.MyFragment;
import com.pelrinor.funrun.fragment.SettingHelpFragment;
import com.pelrinor.funrun.net.HttpToService;
import com.pelrinor.funrun.net.NetWorkUtils;
import com.pelrinor.funrun.util.DailogUtils;
import com.pelrinor.funrun.util.ScreenshotsShare;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.UTIL;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Static, so it is shared by every instance. onStart starts an HttpToService only when this
     * flag is set, the per-instance isUpdate is still false and the network is connected.
     */
    public static boolean isUpDateFlag = true;
    private RadioButton healthBtn;
    private RadioButton helpBtn;
    private RadioButton homeBtn;
    private RadioButton bleServiceBtn;
    private RadioButton analysisBtn;

    private CharSequence mTitle;
    /**
     * Time in ms of the last back press that showed the quit toast. It starts at 0, so the first
     * press always toasts.
     */
    private long firstTime = 0;
    private String interfaceStatus = "run";
    /**
     * Set once onStart has started an HttpToService, so later onStart calls on the same instance
     * skip it.
     */
    private boolean isUpdate;

    private RelativeLayout bottombarFrameLayout;
    private SetTitleBroadcast stb;
    private MyFragment myFragment;
    private BluetoothServiceFragment bluetoothServiceFragment;
    private HomeFragment homeFragment;
    private HealthFragment healthFragment;
    private AnalysisFragment analysisFragment;
    private SettingHelpFragment helpFragment;
    private FragmentManager fragmentManager;
    private FrameLayout containerFrameLayout;
    /**
     * True only while onStart has disabled Bluetooth and is waiting for STATE_OFF; the receiver
     * enables the adapter again and clears it.
     */
    private boolean isOpenBlue;
    private TextView trajectorytv;
    public static String all_cal = "";
    public static String all_mile = "";
    public static String all_time = "";
    public static String all_step = "";
    public User user = null;
    // 用于区分是否是初次进入该app
    boolean isFirstReadHelp = false;
    /**
     * The share screenshot is written under this folder. detailPath is built from filePath and
     * fileName when the object is constructed, so changing either one afterwards does not change
     * detailPath.
     */
    private String filePath = Environment.getExternalStorageDirectory() + "/com.pelrinor.funrun.main/FundoCache";
    private String fileName = "screenshot_home.png";
    private String detailPath = filePath + File.separator + fileName;
    /**
     * Holds the isEnabled() result from onCreate. It is true when this package already appears as
     * a notification listener, which suppresses the prompt.
     */
    private boolean isFirstShowNotification = false;
    private MainService service = null;
    /**
     * Created while the activity is constructed on the main thread, so code on other threads can
     * post here to reach the UI. Codes other than 1 and 2 are ignored.
     */
    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DailogUtils.doNewVersionUpdate(MainActivity.this); //提示版本更新
                    break;
                case 2:
                    switchContent(R.id.iv_personal_analysis); //切换到数据统计界面
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * setTheme only takes effect before setContentView inflates the layout, which is why the style
     * is resolved first. Style 1, or a style that was never stored, gives black; 0 gives white;
     * any other value chooses by hour. The method then wires the five tab buttons, builds fresh
     * instances of all six fragments and adds only the home page. Other pages wait for
     * switchContent. Calling it again, as the style receiver does, points every field at new
     * objects.
     */
    private void initView() {
        SharedPreferences preferences = getSharedPreferences("style_preference", Context.MODE_APPEND);
        int currentStyle = preferences.getInt("select_style", 1);
        if (currentStyle == 1) {
            this.setTheme(R.style.KCTStyleBlack);
        } else if (currentStyle == 0) {
            this.setTheme(R.style.KCTStyleWhite);
        } else {
            SimpleDateFormat todayHour = UTIL.getFormat("HH");
            // The hour comes from the device clock as 0–23. For example, 17:45 parses to 17 and
            // stays white, while 18:00 parses to 18 and turns black.
            int todayH = Integer.parseInt(todayHour.format(System.currentTimeMillis()));
            // 早上6点到下午5点使用白色主题
            if ((todayH >= 6 && todayH <= 17)) {
                this.setTheme(R.style.KCTStyleWhite);
            } else {
                this.setTheme(R.style.KCTStyleBlack);
            }
        }
        setContentView(R.layout.activity_main);
        homeBtn = (RadioButton) findViewById(R.id.iv_personal_homepage);
        helpBtn = (RadioButton) findViewById(R.id.iv_personal_settinghelp);
        bleServiceBtn = (RadioButton) findViewById(R.id.iv_personal_bleservice);
        healthBtn = (RadioButton) findViewById(R.id.iv_personal_health);
        analysisBtn = (RadioButton) findViewById(R.id.iv_personal_analysis);
        homeBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        bleServiceBtn.setOnClickListener(this);
        healthBtn.setOnClickListener(this);
        analysisBtn.setOnClickListener(this);
        bottombarFrameLayout = (RelativeLayout) findViewById(R.id.navigation_bottombar_rl);
        // Returning true claims any touch that reaches the bar itself and is not taken by a
        // button, so it stops here instead of reaching views beneath.
        bottombarFrameLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        containerFrameLayout = (FrameLayout) findViewById(R.id.container);
        // Same idea for the page container: touches no page view consumes end here.
        containerFrameLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        fragmentManager = this.getFragmentManager();
        isInit = true;
        homeFragment = HomeFragment.newInstance("");
        helpFragment = SettingHelpFragment.newInstance("");
        myFragment = MyFragment.newInstance("");
        bluetoothServiceFragment = BluetoothServiceFragment.newInstance("");
        healthFragment = HealthFragment.newInstance("");
        analysisFragment = AnalysisFragment.newInstance("");

        // commit only queues the add, so the home fragment is attached after this message
        // finishes, not inside initView.
        fragmentManager.beginTransaction().add(R.id.container, homeFragment, "homeFragment").commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        registerBroad();
        service = MainService.getInstance();
        isFirstShowNotification = isEnabled();
        mMainActivity = this;
        if (!MainService.isNotificationServiceActived() && !isFirstShowNotification) {
            showAccessibilityPrompt();
        }
    }

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * The secure setting is a colon-separated list of flattened component names, each shaped as
     * package/class. Entries that fail to parse are skipped, and the first entry whose package
     * equals ours returns true. A null or empty setting returns false.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no MainActivity
     * is alive.
     */
    private static MainActivity mMainActivity = null;

    public static MainActivity getInstance() {
        return mMainActivity;
    }

    /**
     * Cancel only closes the dialog; OK closes it and opens the system notification-access screen.
     * Nothing records the choice, so the prompt comes back on every onCreate until access is
     * granted.
     */
    private void showAccessibilityPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.accessibility_prompt_title);
        builder.setMessage(R.string.accessibility_prompt_content);
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 引导用户到设置中去开启通知使用权
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                });
        builder.create().show();
    }

    private static final Intent ACCESSIBILITY_INTENT = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

    private boolean isInit = false;

    @Override
    protected void onStart() {
        if (!isUpdate && isUpDateFlag && NetWorkUtils.isConnect(this)) {
            new HttpToService(MainActivity.this).start();
            isUpdate = true;
        }
        super.onStart();

        System.out.println("--------state>" + MainService.getInstance().getState() + "--adress>" + SharedPreUtil.readPre(this, "devices", "address") + "--->" + SharedPreUtil.readPre(MainActivity.this, "devices", "isConok"));

        // 未连接时先关闭蓝牙，关闭完成后在广播中重新打开以便重连
        if (MainService.getInstance().getState() != 3) {
            String address = SharedPreUtil.readPre(this, "devices",
                    "address");
            String isConok = SharedPreUtil.readPre(this, "devices",
                    "isConok");
            if (!address.equals("") && isConok.equals("true")) {

                // Rate limit of one Bluetooth cycle per 10 s. lastCon starts at -1, so the first
                // check passes; a second onStart 4 s later is skipped, but one 12 s later cycles
                // again.
                if (System.currentTimeMillis() - lastCon > 1000 * 10) {
                    lastCon = System.currentTimeMillis();
                    // The flag must be set before disable() so that the STATE_OFF broadcast knows
                    // this activity caused it. Bluetooth that is off already sends no such
                    // broadcast, so it is only turned on and the flag stays clear.
                    isOpenBlue = BluetoothAdapter.getDefaultAdapter().isEnabled();
                    Toast.makeText(getApplicationContext(), R.string.blue_connecting, Toast.LENGTH_LONG).show();

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (isOpenBlue) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                }
            }
        }

    }

    /**
     * Two receivers are registered: one for the style switch action, and SetTitleBroadcast for the
     * title action plus adapter, ACL, bond and pairing events. Both stay registered until
     * onDestroy, so they also receive broadcasts while the activity is stopped.
     */
    private void registerBroad() {
        IntentFilter filterstyle = new IntentFilter();
        filterstyle.addAction("KCT_STYLE_SWITCH_ACTION");
        registerReceiver(styleSwitchReceiver, filterstyle);
        stb = new SetTitleBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("title");
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(stb, filter);
    }

    private BroadcastReceiver styleSwitchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // initView creates new fragment instances and a new home fragment, so after a style
            // switch the fields refer only to the new ones. The old pages are removed first; the
            // old home page stays, since taking down its view ends a run in progress.
            if (intent.getAction().equals("KCT_STYLE_SWITCH_ACTION")) {
                isInit = false;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Only the four pages that switchContent adds on demand are checked, and each is
                // removed only if it is attached.
                for (Fragment page : new Fragment[]{myFragment, bluetoothServiceFragment, healthFragment, analysisFragment}) {
                    if (page.isAdded()) {
                        transaction.remove(page);
                    }
                }
                transaction.commit();
                // The removal commit is only queued. It therefore executes after initView has
                // inflated the new layout and queued the new home page.
                initView();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (homeFragment != null) {
            homeFragment.dateSlected();
        }
        if (analysisFragment.isAdded()) {
            analysisFragment.dateSlected();
        }
        if (healthFragment.isAdded()) {
            healthFragment.dateSlected();
        }

        MobclickAgent.onResume(this);
    }

    /**
     * 是否第一次访问App
     */
    private void ifFirstLogin() {
        SharedPreferences firstLogin = getSharedPreferences("firstread_help", Context.MODE_WORLD_READABLE);
        isFirstReadHelp = firstLogin.getBoolean("isFirstHelp", true);
        String mid = SharedPreUtil.readPre(this, "user", "mid");
        if (mid != null && !mid.equals("") && !mid.equals("kct_funrun")) {
            if (!isFirstReadHelp) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onSectionAttached(String title) {
        mTitle = title;
        Log.e(LOG_TAG, "onSectionAttached" + mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
            case R.id.menu_share:
                String session = SharedPreUtil.readPre(getApplicationContext(), "user", "mid");
                if (!session.equals("")) {
                    if (NetWorkUtils.isConnect(getApplicationContext())) {
                        showShare();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.my_network_disconnected, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent mIntentLogin = new Intent(this,
                            LoginActivity.class);
                    this.startActivity(mIntentLogin);
                }

                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    //---------------------获取手环数据----------------------------

    private void getWatchData() {
        MainService service = MainService.getInstance();
        if (service != null) {
            service.sendPhoneData("GET,0");
            Log.e("NavigationDrawerFragment ", " 指令发送成功");
        }
    }

    private void setToolbar(String message) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bool = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, R.string.quit_app, Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    bool = true;
                } else {
                    finish();
                    bool = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                bool = super.onKeyUp(keyCode, event);
                break;
        }
        return bool;

    }

    /**
     * Time of the last Bluetooth cycle started by onStart; -1 means none yet.
     */
    private long lastCon = -1;

    /**
     * Only two branches change anything. STATE_OFF re-enables Bluetooth after onStart's disable,
     * and BOND_NONE clears saved device data. All other actions, including title, only log.
     */
    class SetTitleBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("content");
            Log.e("SetTitleBroadcast", title + "");
            System.out.println("------------------Action>" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches none of the adapter state constants, so a missing
                    // extra does nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {

                        case BluetoothAdapter.STATE_TURNING_ON:
                            //正在打开蓝牙

                            break;
                        case BluetoothAdapter.STATE_ON:
                            //打开蓝牙
                            System.out.println("-------------------->打开蓝牙");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // 正在关闭蓝牙

                            break;

                        case BluetoothAdapter.STATE_OFF:

                            System.out.println("----------------------->关闭蓝牙");
                            // 由onStart关闭的蓝牙在此重新打开
                            if (isOpenBlue) {

                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                bluetoothAdapter.enable();
                                // Cleared right after enabling, so a later STATE_OFF, for example
                                // one caused by the user, does not turn Bluetooth back on.
                                isOpenBlue = false;
                            }
                            break;
                    }
                    break;


                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // getName is called on this directly, so the broadcast must carry
                    // EXTRA_DEVICE.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = device.getName();
                    System.out.println("------------------>name" + name);
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                    switch (state) {
                        case BluetoothDevice.BOND_BONDING:
                            // 正在配对
                            System.out.println("--------------正在配对--------------");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // 配对结束
                            System.out.println("--------------配对ok--------------");
                            // This branch only logs the bonded count and addresses; no saved state
                            // changes.
                            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                            System.out.println("------------------>" + devices.size());
                            for (BluetoothDevice dev : devices) {

                                System.out.println("---------------getAddress>" + device.getAddress());
                            }

                            break;
                        case BluetoothDevice.BOND_NONE:
                            // 取消配对/未配对
                            System.out.println("--------------删除配对--------------");
                            devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                            System.out.println("------------------>" + devices.size());

                            // Whatever the bonded set holds, both branches below end by writing
                            // empty isConok and address. After that, onStart's reconnect check
                            // fails until a device is saved again.
                            String address = SharedPreUtil.readPre(MainActivity.this, "devices", "address");
                            if (devices.size() > 0) {
                                for (BluetoothDevice dev : devices) {

                                    if (device.getAddress().equals(address)) {
                                        break;
                                    }
                                    System.out.println("---------------getAddress>" + device.getAddress());
                                }
                                SharedPreUtil.savePre(BTNotificationApplication.getInstance().getApplicationContext(), "devices",
                                        "isConok", "");
                                SharedPreUtil.savePre(BTNotificationApplication.getInstance().getApplicationContext(), "devices",
                                        "address", "");
                            } else {
                                SharedPreUtil.savePre(BTNotificationApplication.getInstance().getApplicationContext(), "devices",
                                        "isConok", "");
                                SharedPreUtil.savePre(BTNotificationApplication.getInstance().getApplicationContext(), "devices",
                                        "address", "");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    System.out.println("-------------配对-----");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    System.out.println("--------------设备断开连接--------");
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    System.out.println("--------------设备连接ok--------");
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stb);
        unregisterReceiver(styleSwitchReceiver);
        if (mMainActivity == this) {
            mMainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Saves a screenshot to filePath/fileName, then passes detailPath to the share dialog. Sharing
     * therefore needs that file to exist when the dialog sends it. The share text and comment both
     * use the shared_success string.
     */
    private void showShare() {
        final Bitmap bitmap = ScreenshotsShare.takeScreenShot(this);
        ScreenshotsShare.savePicture(bitmap, filePath, fileName);

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，QQ和QQ空间等使用
        oks.setTitleUrl("");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(getString(R.string.shared_success));
        // 截图保存在SD卡中的路径

        oks.setImagePath(detailPath);//确保SDcard下面存在此张图片

        oks.setComment(getString(R.string.shared_success));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("");
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        switchContent(v.getId());
    }

    /**
     * 切换不同的Fragment页面
     *
     * @param id
     */
    private void switchContent(int id) {
        switch (id) {
            case R.id.iv_personal_homepage:
                if (!homeFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.container, homeFragment, "homeFragment").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                fragmentManager.beginTransaction().show(homeFragment)
                        .hide(healthFragment).hide(myFragment).hide(bluetoothServiceFragment)
                        .hide(analysisFragment).commit();
                homeBtn.setChecked(true);
                helpBtn.setChecked(false);
                bleServiceBtn.setChecked(false);
                healthBtn.setChecked(false);
                analysisBtn.setChecked(false);
                System.gc();
                break;
            case R.id.iv_personal_settinghelp:
                if (!myFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.container, myFragment, "myFragment").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                fragmentManager.beginTransaction().show(myFragment)
                        .hide(healthFragment).hide(homeFragment).hide(bluetoothServiceFragment)
                        .hide(analysisFragment).commit();
                homeBtn.setChecked(false);
                helpBtn.setChecked(true);
                bleServiceBtn.setChecked(false);
                healthBtn.setChecked(false);
                analysisBtn.setChecked(false);
                System.gc();
                break;
            case R.id.iv_personal_analysis:
                if (!analysisFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.container, analysisFragment, "analysisFragment").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                fragmentManager.beginTransaction().show(analysisFragment)
                        .hide(healthFragment).hide(myFragment).hide(homeFragment).hide(bluetoothServiceFragment).commit();
                // After the show is queued, the analysis page is sent code 0 through its own
                // handler.
                Message msg = new Message();
                msg.what = 0;
                analysisFragment.mHandler.sendMessage(msg);
                homeBtn.setChecked(false);
                helpBtn.setChecked(false);
                bleServiceBtn.setChecked(false);
                healthBtn.setChecked(false);
                analysisBtn.setChecked(true);
                System.gc();
                break;
            case R.id.iv_personal_health:
                if (!healthFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.container, healthFragment, "healthFragment").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                fragmentManager.beginTransaction().show(healthFragment)
                        .hide(homeFragment).hide(myFragment).hide(bluetoothServiceFragment).hide(analysisFragment).commit();
                homeBtn.setChecked(false);
                helpBtn.setChecked(false);
                bleServiceBtn.setChecked(false);
                healthBtn.setChecked(true);
                analysisBtn.setChecked(false);
                System.gc();
                break;
            case R.id.iv_personal_bleservice:

                if (!bluetoothServiceFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.container, bluetoothServiceFragment, "bluetoothServiceFragment").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                fragmentManager.beginTransaction().show(bluetoothServiceFragment)
                        .hide(healthFragment).hide(myFragment).hide(homeFragment).hide(analysisFragment).commit();
                homeBtn.setChecked(false);
                helpBtn.setChecked(false);
                bleServiceBtn.setChecked(true);
                healthBtn.setChecked(false);
                analysisBtn.setChecked(false);
                System.gc();
                break;
            default:
                break;
        }
    }


}
