package com.pelrinor.funrun.view;

/**
 * @类名 OnWheelChangedListener
 * @功能描述 是一个接口类，监听滚轮当前项的变化。
 */
public interface OnWheelChangedListener {

	// Callback method to be invoked when current item changed
	// oldValue 旧值，newValue 新值
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
