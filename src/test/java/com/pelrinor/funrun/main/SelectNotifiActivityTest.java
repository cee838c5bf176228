/*
 * Checks that SelectNotifiActivity lists one launchable app, this one, under its app name, and
 * that a tick outlives the activity instance.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectNotifiActivityTest {

	/**
	 * Starts a new activity on every call, so the second call reads the tick from what the first
	 * instance stored, not from the same view.
	 */
	private static CheckBox firstRow() {
		ListView list = (ListView) Robolectric.setupActivity(SelectNotifiActivity.class).findViewById(R.id.select_notifi_lv);
		// Exactly one row is expected, this app's.
		assertEquals(1, list.getAdapter().getCount());
		return (CheckBox) list.getAdapter().getView(0, null, list);
	}

	@Test
	public void listsLaunchableAppsAndTheirTicksPersist() {
		CheckBox row = firstRow();
		assertEquals(Hosting.app().getString(R.string.app_name), row.getText().toString());
		assertFalse(row.isChecked());
		row.performClick();
		assertTrue(firstRow().isChecked());
	}
}
