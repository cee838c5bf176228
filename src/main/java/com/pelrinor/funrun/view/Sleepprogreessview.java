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
	private float currentCount = 60;//当前值
	private Paint mPaint;
	private Paint m2Paint;
	private Paint aPaint;
	private Paint nPaint;
	private Paint n2Paint;
	private boolean isSleep = true;

	
	final float mBarWidth = 0.4f;
	final float nPaintWidth = 6;
	 
	RectF rectBlackBg ;
	RectF nrectBlackBg ;
	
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
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(22);//设置画笔的宽度
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#37EEEA"));

		m2Paint = new Paint();
		m2Paint.setAntiAlias(true);
		m2Paint.setStrokeWidth(22);//设置画笔的宽度
		m2Paint.setStyle(Paint.Style.STROKE);
		m2Paint.setColor(Color.parseColor("#6A7179")); 

		nPaint = new Paint();
		nPaint.setAntiAlias(true);
		BlurMaskFilter bm = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		nPaint.setMaskFilter(bm);
		nPaint.setColor(Color.parseColor("#37EEEA"));
		nPaint.setStrokeWidth(nPaintWidth);
		nPaint.setStyle(Paint.Style.STROKE);
		
		n2Paint = new Paint();
		n2Paint.setAntiAlias(true);
		n2Paint.setColor(Color.parseColor("#6A7179"));
		n2Paint.setStrokeWidth(nPaintWidth);
		n2Paint.setStyle(Paint.Style.STROKE);

		aPaint = new Paint();
		aPaint.setAntiAlias(true);
		BlurMaskFilter am = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		aPaint.setMaskFilter(am);//边缘模糊
		aPaint.setColor(Color.parseColor("#37EEEA"));
		aPaint.setStrokeWidth(nPaintWidth*3);
		aPaint.setStyle(Paint.Style.STROKE);
		aPaint.setStrokeCap(Paint.Cap.ROUND);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isSleep){
			// 外圈60格刻度，每格6度
			for(int i = 0; i < 60; i++) {
				// Ticks before currentCount draw grey and the rest cyan; each tick is a 0.4 degree
				// sliver of arc.
				if (i < currentCount) {
					canvas.drawArc(rectBlackBg, -90 + i * 6, mBarWidth, false, m2Paint);
				} else {
					canvas.drawArc(rectBlackBg, -90 + i * 6, mBarWidth, false, mPaint);
				}
			}
		}
		// Angles assume 60 units per circle at 6 degrees each, so the arcs close only when
		// maxCount is 60. -90 starts at twelve o'clock because Android measures angles clockwise
		// from three o'clock.
		canvas.drawArc(nrectBlackBg, -90, currentCount * 6, false, n2Paint);
		canvas.drawArc(nrectBlackBg, currentCount * 6 - 90, (60 - currentCount) * 6, false, nPaint);
		// A 0.1 degree sweep with a round cap and the wide aPaint stroke draws a dot marking the
		// grey/cyan boundary.
		canvas.drawArc(nrectBlackBg, currentCount * 6 - 90, 0.1f, false, aPaint);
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
		if(currentCount>maxCount){
			currentCount=maxCount;
		}

		// Stores the remaining part rather than the value passed in. With maxCount 60, passing 45
		// stores 15, so 15 ticks and 90 degrees of arc draw grey and 45 units draw cyan. Only
		// values above maxCount are clamped.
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
		// Without an exact height, the view asks for only 15 px.
		if((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.UNSPECIFIED)) {
			mHeight = 15;
		} else {
			mHeight = heightSize;
		}
		setMeasuredDimension(mWidth, mHeight);
		// The rects are only built here, so onDraw relies on measurement having run first. The 20
		// px inset keeps the 22 px tick stroke inside the view.
		rectBlackBg = new RectF(20, 20, mWidth - 20, mHeight - 20);
		nrectBlackBg = new RectF(60, 60, mWidth - 60, mHeight - 60);
	}

}
