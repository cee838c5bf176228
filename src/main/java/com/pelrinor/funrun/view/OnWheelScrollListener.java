package com.pelrinor.funrun.view;

/**
 * @类名 OnWheelScrollListener
 * @功能描述 是一个接口类，监听滚轮滑动的开始与结束。
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * wheel本身实例
	 */
	void onScrollingFinished(WheelView wheel);
}
