/*
 * Keeps a list of Bluetooth devices found during a search and shows each one as a list row with
 * its name and address. Callers add devices one at a time through setArrayList, which skips
 * repeats by address and refreshes the list only when a new device is added. getView then reads
 * the stored item at each position to fill a row.
 */
package com.pelrinor.funrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarel.data.BluetoothEquipmentItem;
import com.pelrinor.funrun.main.R;

import java.util.ArrayList;

public class BluetoothEquipmentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BluetoothEquipmentItem> arr = new ArrayList<BluetoothEquipmentItem>();

	public BluetoothEquipmentAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Devices are matched by address only. If address X is already stored, a later item with X but
	 * a different name is dropped, so the row keeps showing the first name.
	 */
	public void setArrayList(BluetoothEquipmentItem bluetoothEquipmentItem) {
		for (int i = 0; i < arr.size(); i++) {
			if (bluetoothEquipmentItem.getBluetoothAddress().equals(
					arr.get(i).getBluetoothAddress())) {
				return;
			}
		}
		arr.add(bluetoothEquipmentItem);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);

		convertView = layoutInflater.inflate(R.layout.look_bluetooth_ltem, null);

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_bluetooth_sesarch_item_name);
		TextView tv_address = (TextView) convertView
				.findViewById(R.id.tv_bluetooth_sesarch_item_address);
		tv_name.setText(arr.get(position).getBluetoothName());

		tv_address.setText(arr.get(position).getBluetoothAddress());

		return convertView;
	}

}
