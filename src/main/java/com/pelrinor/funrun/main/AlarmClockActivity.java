/*
 * Edits one alarm and sends it to a connected device through MainService. The alarm has a time, an
 * on/off switch and a set of weekday repeat flags, all kept in SharedPreferences. Each day
 * checkbox and the switch write their preference as soon as they change. The time is written only
 * when OK is pressed. Save then builds a "SET,0,hh:mm|days|onoff" command from the stored values.
 * The fields on_off and repeat mirror their preferences, and initWidget restores every checked
 * state before attaching listeners so that loading does not alter them.
 */
package com.pelrinor.funrun.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.util.SharedPreferencesUtils;
import com.pelrinor.funrun.util.UTIL;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/**
 * Implementing NumberPicker.Formatter lets both pickers use format() for their two-digit display.
 */
public class AlarmClockActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.Formatter {
    private TextView back_tv, save_tv, time_tv;
    private ToggleButton switch_tbtn;
    private Button btn_ok, btn_cancel;
    private RelativeLayout time_rl;
    private LinearLayout timePick_ll;
    private CheckBox mon_cb,tue_cb,wed_cb,thu_cb,fri_cb,sat_cb,sun_cb;
    private NumberPicker hour_picker,min_picker;
    // 重复闹钟的 位标示
    private int repeat = 0,on_off = 0;

    /**
     * Taken from the MainService singleton in onCreate and fetched again on save; the save path
     * checks it for null.
     */
    private MainService mainService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same theme rule as the about screen: 1 black, 0 white, any other value by hour, with 1
        // as the default.
        int style=getSharedPreferences("style_preference",Context.MODE_APPEND).getInt("select_style", 1);

        if(style==1){

            setTheme(R.style.KCTStyleBlack);
        }else if(style==0){

            setTheme(R.style.KCTStyleWhite);
        }else{
            SimpleDateFormat format = UTIL.getFormat("HH");
            int h=Integer.parseInt(format.format(System.currentTimeMillis()));

            // Hours 6 to 17 inclusive get the white theme. For example, hour 5 or hour 18 gets
            // black.
            if(h>=6 && h<=17){

                setTheme(R.style.KCTStyleWhite);
            }else{

                setTheme(R.style.KCTStyleBlack);
            }
        }

        // Inflated after setTheme so the views take the selected style.
        setContentView(R.layout.activity_alarmclock);



        try {

            int version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            //版本110时清空一次旧的闹钟数据
            if(version==110){

                // isclear is set to true before the reset, so later launches with the same
                // versionCode skip it. The reset unchecks every weekday, sets 07:30, turns the
                // alarm off and zeroes the mask, leaving flags and mask consistent.
                if((boolean)SharedPreferencesUtils.getParam(this,"isclear",false)==false){
                    SharedPreferencesUtils.setParam(this, "isclear", true);//已经清空1次数据就不再清空了
                    SharedPreferencesUtils.setParam(this, "alarm_sun_cb", false);
                    SharedPreferencesUtils.setParam(this,"alarm_mon_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_tue_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_wed_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_thu_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_fri_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_sat_cb",false);
                    SharedPreferencesUtils.setParam(this,"alarm_hour",7);
                    SharedPreferencesUtils.setParam(this,"alarm_min",30);
                    SharedPreferencesUtils.setParam(this,"alarm_on_off",0);
                    SharedPreferencesUtils.setParam(this, "alarm_repeat", 0);
                }


            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read after the optional reset so the fields pick up reset values. The Integer casts
        // match how every setParam call in this class stores these two keys.
        on_off = (Integer) SharedPreferencesUtils.getParam(this, "alarm_on_off", 0);
        repeat = (Integer) SharedPreferencesUtils.getParam(this, "alarm_repeat", 0);

        initWidget();

        // May return null if the service has no instance yet; onCreate does not check this, and
        // save fetches it again.
        mainService=MainService.getInstance();
    }

    /**
     * Recolors both the wheel rows drawn above and below the selection and the edit text that
     * shows the selected value. For each EditText child, any reflection failure is caught and
     * printed, and the loop goes on.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText) {
                try{
                    // mSelectorWheelPaint is NumberPicker's private paint for the scrolling rows.
                    // If the field is absent, the exception jumps past the EditText recolor as
                    // well, so that child keeps its old color.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Invalidates so the wheel redraws with the new paint color at once.
                    numberPicker.invalidate();
                }
                catch(NoSuchFieldException e){
                    e.printStackTrace();
                }
                catch(IllegalAccessException e){
                    e.printStackTrace();
                }
                catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
    }

    // 初始化
    private void initWidget()
    {
        // Seed values for the pickers, defaulting to 07:30 when nothing is stored.
        int hour = (Integer) SharedPreferencesUtils.getParam(this,"alarm_hour",7);
        int min = (Integer) SharedPreferencesUtils.getParam(this,"alarm_min",30);

        back_tv = (TextView) findViewById(R.id.alarm_back_tv);
        save_tv = (TextView) findViewById(R.id.alarm_save_tv);
        switch_tbtn = (ToggleButton) findViewById(R.id.alarm_switch_tb);
        btn_ok = (Button) findViewById(R.id.alarm_ok_btn);
        btn_cancel = (Button) findViewById(R.id.alarm_cancel_btn);
        time_rl = (RelativeLayout) findViewById(R.id.alarm_time_rl);
        timePick_ll = (LinearLayout) findViewById(R.id.alarm_timepick_ll);
        time_tv = (TextView) findViewById(R.id.alarm_time_tv);

        hour_picker = (NumberPicker) findViewById(R.id.alarm_hour_numpicker);
        min_picker = (NumberPicker) findViewById(R.id.alarm_min_numpicker);

        mon_cb = (CheckBox) findViewById(R.id.alarm_mon_cb);
        tue_cb = (CheckBox) findViewById(R.id.alarm_tue_cb);
        wed_cb = (CheckBox) findViewById(R.id.alarm_wed_cb);
        thu_cb = (CheckBox) findViewById(R.id.alarm_thu_cb);
        fri_cb = (CheckBox) findViewById(R.id.alarm_fri_cb);
        sat_cb = (CheckBox) findViewById(R.id.alarm_sat_cb);
        sun_cb = (CheckBox) findViewById(R.id.alarm_sun_cb);

        // Builds the time label from the stored values. For example, hour 7 and minute 5 give
        // "07:05".
        String hour_str = format((Integer) SharedPreferencesUtils.getParam(this, "alarm_hour", 7));
        String min_str = format((Integer) SharedPreferencesUtils.getParam(this, "alarm_min", 30));

        time_tv.setText(hour_str + ":" + min_str);

        // The switch and all day checkboxes are set before any listener is attached below.
        // Restoring them therefore neither adds to repeat nor rewrites preferences.
        if (on_off == 1) {

            switch_tbtn.setChecked(true);
        }


        // Each day's checked state comes from its own key, while the mask comes from alarm_repeat.
        // onCheckedChanged writes both, so they stay in step.
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_mon_cb", false))
        {
            mon_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_tue_cb", false))
        {
            tue_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_wed_cb", false))
        {
            wed_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_thu_cb", false))
        {
            thu_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_fri_cb", false))
        {
            fri_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_sat_cb", false))
        {
            sat_cb.setChecked(true);
        }
        if((boolean) SharedPreferencesUtils.getParam(this,"alarm_sun_cb", false))
        {
            sun_cb.setChecked(true);
        }

        // Listeners are attached only after all saved state has been restored.
        back_tv.setOnClickListener(this);
        save_tv.setOnClickListener(this);
        switch_tbtn.setOnCheckedChangeListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        time_rl.setOnClickListener(this);


        mon_cb.setOnCheckedChangeListener(this);
        tue_cb.setOnCheckedChangeListener(this);
        wed_cb.setOnCheckedChangeListener(this);
        thu_cb.setOnCheckedChangeListener(this);
        fri_cb.setOnCheckedChangeListener(this);
        sat_cb.setOnCheckedChangeListener(this);
        sun_cb.setOnCheckedChangeListener(this);

        // The formatter makes the wheels show two-digit values such as 07 instead of 7.
        hour_picker.setFormatter(this);
        min_picker.setFormatter(this);

        // The range is set before setValue because NumberPicker clamps a value to its current
        // range. Setting the value first would lose the stored hour.
        hour_picker.setMinValue(0);
        hour_picker.setMaxValue(23);
        hour_picker.setValue(hour);

        min_picker.setMinValue(0);
        min_picker.setMaxValue(59);
        min_picker.setValue(min);

        // Blocking descendant focus keeps the inner edit text from taking focus, so values change
        // by scrolling rather than by typing.
        hour_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        min_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Style 1 gives white picker text; every other style value, including the hour-based case,
        // gives black text.
        int style=getSharedPreferences("style_preference",Context.MODE_APPEND).getInt("select_style", 1);

        if(style==1){

            setNumberPickerTextColor(hour_picker, getResources().getColor(R.color.white));
            setNumberPickerTextColor(min_picker, getResources().getColor(R.color.white));
        }else{

            setNumberPickerTextColor(hour_picker, getResources().getColor(R.color.black));
            setNumberPickerTextColor(min_picker, getResources().getColor(R.color.black));

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.alarm_back_tv) :
            {
                finish();
                break;
            }
            // Save sends the alarm only when MainService has an instance. Hour and minute are read
            // from preferences, so the time sent is the one last confirmed with OK, not whatever
            // the pickers currently show.
            case (R.id.alarm_save_tv) :
            {

                // repeat is already stored with each day flag (see onCheckedChanged); it is
                // stored again here.
                SharedPreferencesUtils.setParam(
                        this,
                        "alarm_repeat",
                        repeat);
                // Fetched again here, since the service may have been created after this activity
                // started.
                mainService = MainService.getInstance();
                if (mainService !=null)
                {
                    String hour =
                            format((Integer) SharedPreferencesUtils.getParam(this, "alarm_hour", 7));
                    String min =
                            format((Integer) SharedPreferencesUtils.getParam(this, "alarm_min", 30));
                    // %07d pads the mask to seven digits, Sunday first and Saturday last. For
                    // example, Monday and Friday checked give 100010, sent as 0100010, so an
                    // enabled 07:30 alarm becomes SET,0,07:30|0100010|1.
                    String re= String.format("%07d",repeat);
                    // A false return from sendPhoneData produces the not-connected toast. When
                    // mainService is null, nothing is sent and no toast appears.
                    if(!mainService.sendPhoneData("SET,0,"+hour +":" +min +"|" +re +"|" +on_off))
                    {
                        Toast.makeText(this,
                                R.string.ble_not_connected, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case (R.id.alarm_time_rl) :
            {
                // Shows the picker panel; the pickers keep the values they last held.
                timePick_ll.setVisibility(View.VISIBLE);
                break;
            }
            case (R.id.alarm_cancel_btn) :
            {
                // 点击取消按钮因该存储的上份的设置，而不应该直接置0
                timePick_ll.setVisibility(View.GONE);
                break;
            }
            case (R.id.alarm_ok_btn) :
            {
                // OK is the only place the chosen time is stored. Save reads these keys later.
                SharedPreferencesUtils.setParam(
                        this,
                        "alarm_hour",
                        hour_picker.getValue());
                SharedPreferencesUtils.setParam(
                        this,
                        "alarm_min",
                        min_picker.getValue());

                // Updates the label to match what was just stored. For example, pickers at 6 and 0
                // give "06:00".
                time_tv.setText(
                        format(hour_picker.getValue()) + ":" +
                                format(min_picker.getValue()));
                timePick_ll.setVisibility(View.GONE);
                break;
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Every branch writes its own preference immediately. The mask is stored once more after
        // the switch, so changes persist even if the user leaves without saving.
        switch (compoundButton.getId()) {
            case (R.id.alarm_switch_tb) :
            {
                // 若开关按钮选中，则打开闹钟并存储
                if(isChecked == true)
                {
                    // on_off is stored at once but reaches the device only through the save
                    // command.
                    on_off = 1;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_on_off",
                            on_off);
                }
                else // 若开关按钮没有选中，则关闭闹钟并存储
                {
                    on_off = 0;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_on_off",
                            on_off);
                }
                break;
            }
            case (R.id.alarm_mon_cb) :
            {
                if(isChecked == true)
                {
                    // Monday is the second digit of the seven-digit mask. Adding on check and
                    // subtracting on uncheck keeps that digit at 0 or 1 while the box's events
                    // alternate, which holds because restored states are set before the listener
                    // exists.
                    repeat +=  100000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_mon_cb",
                            true );
                }
                else
                {
                    repeat -=  100000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_mon_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_tue_cb) :
            {
                if(isChecked == true)
                {
                    // Tuesday is the third digit. For example, Tuesday alone gives 10000, sent as
                    // 0010000.
                    repeat += 10000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_tue_cb",
                            true );
                }
                else
                {
                    repeat -= 10000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_tue_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_wed_cb) :
            {
                if(isChecked == true)
                {
                    // Wednesday is the fourth digit, 1000.
                    repeat += 1000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_wed_cb",
                            true );
                }
                else
                {
                    repeat -= 1000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_wed_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_thu_cb) :
            {
                if(isChecked == true)
                {
                    // Thursday is the fifth digit, 100.
                    repeat += 100;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_thu_cb",
                            true );
                }
                else
                {
                    repeat -= 100;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_thu_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_fri_cb) :
            {
                if(isChecked == true)
                {
                    // Friday is the sixth digit, 10.
                    repeat += 10;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_fri_cb",
                            true );
                }
                else
                {
                    repeat -= 10;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_fri_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_sat_cb) :
            {
                if(isChecked == true)
                {
                    // Saturday is the last digit. For example, Saturday alone gives 1, sent as
                    // 0000001.
                    repeat += 1;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_sat_cb",
                            true );
                }
                else
                {
                    repeat -= 1;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_sat_cb",
                            false );
                }
                break;
            }
            case (R.id.alarm_sun_cb) :
            {
                if(isChecked == true)
                {
                    // Sunday uses the highest digit, so it leads the padded string. For example,
                    // Sunday and Saturday together give 1000001.
                    repeat += 1000000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_sun_cb",
                            true );
                }
                else
                {
                    repeat -= 1000000;
                    SharedPreferencesUtils.setParam(
                            this,
                            "alarm_sun_cb",
                            false );
                }
                break;
            }
        }
        // Stored with the day flags, so that leaving without saving keeps mask and flags in step.
        SharedPreferencesUtils.setParam(this, "alarm_repeat", repeat);
    }

    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10)
        {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
