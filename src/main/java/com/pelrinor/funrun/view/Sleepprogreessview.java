/*
 * Draws a sleep progress ring: an outer ring of 60 short ticks and an inner arc split into grey
 * and cyan parts, with a round dot where they meet. setCurrentCount stores the remainder (maxCount
 * minus the given value) and invalidates. onDraw turns that remainder into degrees at 6 per unit,
 * greying ticks and arc clockwise from the top. onMeasure must run before onDraw because it builds
 * both bounding rectangles.
 */
package com.pelrinor.funrun.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * @类名   Sleepprogreessview 
 * @功能描述  睡眠进度圆环视图，外圈为60格刻度，内圈为进度弧
 */

public class Sleepprogreessview extends View {

	private int mWidth;
	private int mHeight;
	private float maxCount = 60;//最大值
	/**
	 * Holds the grey remainder, not the value passed in; the default 60 draws everything grey with
	 * no cyan sweep.
	 */
	private float currentCount = 60;//当前值
	private Paint tickPaint;
	private Paint greyTickPaint;
	private Paint dotPaint;
	private Paint arcPaint;
	private Paint greyArcPaint;
	/**
	 * When false, the outer ticks are skipped but the inner arc and dot are still drawn.
	 */
	private boolean isSleep = true;

	
	/**
	 * Sweep in degrees of each tick, so the 22-px stroke yields short radial bars rather than
	 * arcs.
	 */
	final float mBarWidth = 0.4f;
	final float arcPaintWidth = 6;
	 
	RectF tickRect ;
	RectF arcRect ;
	
	public Sleepprogreessview(Context context) {
		this(context, null);
	}

	public Sleepprogreessview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Sleepprogreessview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setStrokeWidth(22);//设置画笔的宽度
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.parseColor("#37EEEA"));

		greyTickPaint = new Paint();
		greyTickPaint.setAntiAlias(true);
		greyTickPaint.setStrokeWidth(22);//设置画笔的宽度
		greyTickPaint.setStyle(Paint.Style.STROKE);
		greyTickPaint.setColor(Color.parseColor("#6A7179")); 

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		// SOLID blur keeps the stroke opaque and adds a 2-px glow outside its edge.
		BlurMaskFilter bm = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		arcPaint.setMaskFilter(bm);
		arcPaint.setColor(Color.parseColor("#37EEEA"));
		arcPaint.setStrokeWidth(arcPaintWidth);
		arcPaint.setStyle(Paint.Style.STROKE);
		
		greyArcPaint = new Paint();
		greyArcPaint.setAntiAlias(true);
		greyArcPaint.setColor(Color.parseColor("#6A7179"));
		greyArcPaint.setStrokeWidth(arcPaintWidth);
		greyArcPaint.setStyle(Paint.Style.STROKE);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		BlurMaskFilter am = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		dotPaint.setMaskFilter(am);//边缘模糊
		dotPaint.setColor(Color.parseColor("#37EEEA"));
		dotPaint.setStrokeWidth(arcPaintWidth*3);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isSleep){
			// 外圈60格刻度，每格6度
			for(int i = 0; i < 60; i++) {
				// Example: currentCount 45 greys ticks 0 to 44 and leaves ticks 45 to 59 cyan.
				if (i < currentCount) {
					canvas.drawArc(tickRect, -90 + i * 6, mBarWidth, false, greyTickPaint);
				} else {
					canvas.drawArc(tickRect, -90 + i * 6, mBarWidth, false, tickPaint);
				}
			}
		}
		// -90 is twelve o'clock; with currentCount 45 the grey sweep is 270 degrees, ending at
		// 180.
		canvas.drawArc(arcRect, -90, currentCount * 6, false, greyArcPaint);
		// Cyan starts where grey ends and covers the rest of the circle, here 90 degrees.
		canvas.drawArc(arcRect, currentCount * 6 - 90, (60 - currentCount) * 6, false, arcPaint);
		// A 0.1 degree sweep with a round cap and the wide dotPaint stroke draws a dot marking the
		// grey/cyan boundary.
		canvas.drawArc(arcRect, currentCount * 6 - 90, 0.1f, false, dotPaint);
	}

	public float getMaxCount() {
		return maxCount;
	}

	public float getCurrentCount() {
		return currentCount;
	}

	public void setMaxCount(float maxCount){
		this.maxCount = maxCount;
	}

	public void setIsSleep(boolean isSleep) {
		this.isSleep = isSleep;
	}

	public void setCurrentCount(float currentCount){
		// Only values above maxCount are clamped.
		if(currentCount>maxCount){
			currentCount=maxCount;
		}

		// Example: maxCount 60 and input 15 store 45, so 15 units show cyan.
		this.currentCount = maxCount - currentCount; //保存剩余部分，占比与传入值相反
		
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if((widthMode == MeasureSpec.EXACTLY) || (widthMode == MeasureSpec.AT_MOST)) {
			mWidth = widthSize;
		} else {
			mWidth = 0;
		}
		// Height falls back to 15 px unless the parent gives an exact size.
		if((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.UNSPECIFIED)) {
			mHeight = 15;
		} else {
			mHeight = heightSize;
		}
		setMeasuredDimension(mWidth, mHeight);
		// Rectangles are created only here, so they are null until the first measure; insets of 20
		// and 60 px place the ticks outside the arc.
		tickRect = new RectF(20, 20, mWidth - 20, mHeight - 20);
		arcRect = new RectF(60, 60, mWidth - 60, mHeight - 60);
	}

}
