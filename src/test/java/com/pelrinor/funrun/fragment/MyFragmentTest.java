/*
 * Drives the personal tab of MainActivity under Robolectric. Step rows go into the database
 * through Hosting.steps, MainActivity is started with its service, and the tab's root view is kept
 * in my. The helpers read from my: the today figures, the three pager pages, and the compare text
 * with its colour and arrow. Each test relies on setUp for a fresh database and an offline phone,
 * and must call openMyTab before any helper. The later tests follow the tab into the settings and
 * user-data screens, then hand their results back to MainActivity with receiveResult.
 */
package com.pelrinor.funrun.fragment;

import static com.pelrinor.funrun.main.Hosting.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.funrun.adapter.ViewPagerAdapter;
import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.MyDataActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.main.SettingHelpActivity;
import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
	/**
	 * The root view of the fragment tagged myFragment. It is null until openMyTab runs, and every
	 * lookup below goes through it.
	 */
	private View my;

	@Before
	public void setUp() throws Exception {
		// Without this the database singleton would keep the previous test's context and rows, and
		// the network state would carry over between tests.
		Hosting.reset();
	}

	private MainActivity openMyTab() {
		MainActivity a = Hosting.startMain();
		my = Hosting.tab(a, R.id.iv_personal_settinghelp, "myFragment");
		return a;
	}

	private String text(int id) {
		return ((TextView) my.findViewById(id)).getText().toString();
	}

	/** The text of id on pager page 0 best, 1 last week, 2 average. */
	private String page(int page, int id) {
		try {
			// The pager pages are read from the adapter's private views list by reflection. A
			// missing field becomes an AssertionError, so the test fails without every caller
			// declaring checked exceptions.
			Field views = ViewPagerAdapter.class.getDeclaredField("views");
			views.setAccessible(true);
			List<?> pages = (List<?>) views.get(((ViewPager) my.findViewById(R.id.my_data_show)).getAdapter());
			return ((TextView) ((View) pages.get(page)).findViewById(id)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void assertCompare(String percent, int color, int arrow) {
		assertEquals(percent, text(R.id.compare_step));
		// The colour resource is resolved first, because getCurrentTextColor gives a colour value,
		// not a resource id.
		assertEquals(my.getResources().getColor(color), ((TextView) my.findViewById(R.id.compare_step)).getCurrentTextColor());
		// getCreatedFromResId gives the drawable resource the arrow was loaded from, so the arrow
		// is compared by resource id.
		assertEquals(arrow, shadowOf(((ImageView) my.findViewById(R.id.compare_step_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void todayAgainstYesterday_bestLastWeekAverage_refreshBroadcastRecomputes() {
		// A mid is stored first, because without one the tab shows only zeros (see
		// withoutStoredMidEverythingIsZero).
		SharedPreUtil.savePre(Hosting.app(), "user", "mid", "42");
		steps("0", 0, "8:05:00", 1000);
		steps("0", 0, "9:30:00", 500);
		// This type 1 row of 9999 leaves today's count at 1000 + 500 = 1500, so only type 0 rows
		// are counted as steps.
		steps("1", 0, "9:30:00", 9999);
		steps("0", 1, "20:00:00", 1000);
		steps("0", 6, "7:00:00", 2000);
		MainActivity a = openMyTab();

		assertEquals("1500", text(R.id.todays_me_step_tv));
		assertEquals("0.9", text(R.id.todays_me_miles_tv));
		assertEquals("47.8", text(R.id.todays_me_calorie_tv));
		// Today's 1500 against yesterday's 1000 is (1500 - 1000) / 1000 = 50% up, shown in green
		// with the up arrow.
		assertCompare("50%", R.color.my_up_green, R.drawable.compare_up);
		assertEquals("50%", text(R.id.compare_calorie));
		// best: 2000 steps six days ago; km and kcal as km * 60 kg * 1.036
		assertEquals("2000", page(0, R.id.best_i_step_tv));
		assertEquals("1.2", page(0, R.id.best_i_miles_tv));
		// 1.2 × 60 × 1.036 ≈ 74.6, shown as the whole number 74.
		assertEquals("74", page(0, R.id.best_i_calorie_tv));
		assertEquals(Hosting.day(6), page(0, R.id.best_i_step_date_tv));
		// last week is Monday to Sunday before this week (on a Sunday, the week before the one ending today)
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// For example, on a Wednesday only the 2000 row from six days ago falls in last week,
		// giving 2000. On a Monday yesterday's Sunday also counts, giving 2000 + 1000 = 3000. On a
		// Sunday, six days ago is this week's Monday, so the sum is 0.
		int lastWeek = (weekday == Calendar.SUNDAY ? 0 : 2000) + (weekday == Calendar.MONDAY ? 1000 : 0);
		assertEquals("" + lastWeek, page(1, R.id.best_i_step_tv));
		// The type 0 rows add up to 1000 + 500 + 1000 + 2000 = 4500, and 4500 / 4 = 1125.
		assertEquals("1125", page(2, R.id.best_i_step_tv));

		steps("0", 1, "21:00:00", 2000);
		// The refreshHomeView broadcast makes the tab read the rows again. idle runs the main
		// looper so the receiver has finished before the asserts.
		a.sendBroadcast(new Intent("refreshHomeView"));
		Hosting.idle();
		// Yesterday is now 3000 against today's 1500, a 50% fall, so the same percent turns red
		// and gets the down arrow.
		assertCompare("50%", R.color.my_down_red, R.drawable.compare_down);
		steps("0", 0, "10:00:00", 1500);
		a.sendBroadcast(new Intent("refreshHomeView"));
		Hosting.idle();
		// Today also reaches 3000, so two equal days show the constant string instead of a
		// percent.
		assertCompare(a.getString(R.string.constant), R.color.my_no_change, R.drawable.compare_no_change);
		assertEquals("3000", text(R.id.todays_me_step_tv));
	}

	@Test
	public void pagerMovesTitleAndDots() {
		openMyTab();
		ViewPager pager = (ViewPager) my.findViewById(R.id.my_data_show);
		ViewGroup dots = (ViewGroup) my.findViewById(R.id.my_guide_dots_ll);
		int[] titles = {R.string.my_best_i, R.string.my_lastweek_i, R.string.my_average_i};
		// On each page the title must match that page, and only the dot whose index equals the
		// page index may be selected.
		for (int p : new int[]{2, 1, 0}) {
			pager.setCurrentItem(p);
			assertEquals(my.getResources().getString(titles[p]), text(R.id.fragment_my_bestme_tv));
			for (int d = 0; d < 3; d++) {
				assertEquals(d == p, dots.getChildAt(d).isSelected());
			}
		}
	}

	@Test
	public void withoutStoredMidEverythingIsZero() {
		// A type 0 row exists but no mid was stored, so every figure stays at zero.
		steps("0", 0, "8:00:00", 1000);
		openMyTab();
		assertEquals("0", text(R.id.todays_me_step_tv));
		assertEquals("0.0", text(R.id.todays_me_miles_tv));
		assertEquals("0.0", text(R.id.todays_me_calorie_tv));
		assertCompare(my.getResources().getString(R.string.constant), R.color.my_no_change, R.drawable.compare_no_change);
		assertEquals("0", page(0, R.id.best_i_step_tv));
		assertEquals("0", page(2, R.id.best_i_step_tv));
	}

	@Test
	public void settingsChoiceBroadcastsItsStyleAndMainActivityRebuilds() {
		MainActivity a = openMyTab();
		my.findViewById(R.id.my_setting_img).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SettingHelpActivity.class.getName(), started.intent.getComponent().getClassName());

		SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class, started.intent).setup().get();
		ListView list = (ListView) help.findViewById(R.id.setting_help_theme_list);
		// With fresh preferences the theme list opens with position 1 checked.
		assertEquals(1, list.getCheckedItemPosition());
		// Choosing position 0 stores select_style 0 in style_preference and finishes the screen at
		// once.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(help.isFinishing());
		assertEquals(0, help.getSharedPreferences("style_preference", 0).getInt("select_style", -1));

		// Handing the result to MainActivity makes it broadcast KCT_STYLE_SWITCH_ACTION with the
		// chosen style and switch to KCTStyleWhite. idle lets that switch finish before the
		// checks.
		shadowOf(a).receiveResult(started.intent, shadowOf(help).getResultCode(), null);
		Hosting.idle();
		List<Intent> sent = shadowOf(Hosting.app()).getBroadcastIntents();
		assertEquals("KCT_STYLE_SWITCH_ACTION", sent.get(sent.size() - 1).getAction());
		assertEquals(0, sent.get(sent.size() - 1).getIntExtra("select_style", -1));
		assertEquals(R.style.KCTStyleWhite, a.getThemeResId());
	}

	@Test
	public void userRowOpensMyDataAndShowsWhatWasSavedThere() {
		MainActivity a = openMyTab();
		assertEquals(a.getString(R.string.nickname), text(R.id.my_nickname));
		my.findViewById(R.id.userinfo_tv).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyDataActivity.class.getName(), started.intent.getComponent().getClassName());

		MyDataActivity data = Robolectric.setupActivity(MyDataActivity.class);
		((EditText) data.findViewById(R.id.mydata_name_et)).setText(" Ann ");
		// The name was typed with spaces around it, and the assert after saving expects it
		// trimmed.
		data.findViewById(R.id.mydata_female_rb).performClick();
		data.findViewById(R.id.mydata_save_btn).performClick();
		assertTrue(data.isFinishing());

		// receiveResult alone updates the nickname and the head photo, and the female choice picks
		// the female default head.
		shadowOf(a).receiveResult(started.intent, shadowOf(data).getResultCode(), null);
		assertEquals("Ann", text(R.id.my_nickname));
		assertEquals(R.drawable.my_head_default_female_black,
				shadowOf(((ImageView) my.findViewById(R.id.iv_setting_headphoto)).getDrawable()).getCreatedFromResId());
		// and the screen shows it again when it reopens
		data = Robolectric.setupActivity(MyDataActivity.class);
		// A new MyDataActivity reads the saved name and sex back, so the save was stored and not
		// only passed in the result.
		assertEquals("Ann", ((EditText) data.findViewById(R.id.mydata_name_et)).getText().toString());
		assertEquals(R.id.mydata_female_rb, ((android.widget.RadioGroup) data.findViewById(R.id.mydata_sex_rg)).getCheckedRadioButtonId());
	}
}
