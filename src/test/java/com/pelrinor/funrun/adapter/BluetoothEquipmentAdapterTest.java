/*
 * Checks that BluetoothEquipmentAdapter drops an item whose address it already holds. Of Band A
 * and Band C, both at 00:11, only Band A stays, so three additions give two rows and row 0 still
 * shows Band A's name and address.
 */
package com.pelrinor.funrun.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarel.data.BluetoothEquipmentItem;
import com.pelrinor.funrun.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEquipmentAdapterTest {

	@Test
	public void keepsTheFirstItemOfAnAddress() {
		Context c = RuntimeEnvironment.getApplication();
		BluetoothEquipmentAdapter adapter = new BluetoothEquipmentAdapter(c);
		adapter.setArrayList(new BluetoothEquipmentItem("Band A", "00:11"));
		adapter.setArrayList(new BluetoothEquipmentItem("Band B", "00:22"));
		adapter.setArrayList(new BluetoothEquipmentItem("Band C", "00:11"));
		assertEquals(2, adapter.getCount());
		// A null convertView makes the adapter build a fresh row; the FrameLayout only serves as
		// the parent.
		View row = adapter.getView(0, null, new FrameLayout(c));
		assertEquals("Band A", ((TextView) row.findViewById(R.id.tv_bluetooth_sesarch_item_name)).getText().toString());
		assertEquals("00:11", ((TextView) row.findViewById(R.id.tv_bluetooth_sesarch_item_address)).getText().toString());
	}
}
