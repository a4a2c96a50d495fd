/*
 * A floating action button that the user can drag inside its parent, that snaps to the nearer side
 * edge when released, and that remembers its position between launches. Construction reads the
 * attach and drag flags, restores the saved X and Y from MMKV and schedules checkAttach. On each
 * touch, DOWN records the parent's size and window offset, MOVE shifts the button within those
 * bounds, and UP either snaps the button or delivers a tap to the listener. After that it saves
 * the position and schedules checkAttach, which tucks a button lying exactly on an edge partly out
 * of view.
 */
package com.widget.noname.qingyao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.util.ScreenUtils;

import org.apache.cordova.utils.MMKVUtil;

public class DragFloatButton extends FloatingActionButton {
	private final String TAG = "AttachButton";

	public DragFloatButton(Context context) {
		this(context, null);
	}

	public DragFloatButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initAttrs(context, attrs);
	}

	public DragFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}


	// 自定义属性
	private boolean customIsAttach;//是否开启吸附效果
	private boolean customIsDrag;//是否开启拖动效果
	private boolean isDrag = false;//拖动判断
	/**
	 * Parent width, height and top offset are refreshed on every ACTION_DOWN and stay 0 until the
	 * first touch.
	 */
	private int mRootMeasuredWidth = 0;//父布局宽度
	private int mRootMeasuredHeight = 0;//父布局高度
	private float mLastRawX;//上次X坐标
	private float mLastRawY;//上次Y坐标
	private int mRootTopY = 0;//获取root在屏幕内的Y
	private final String DragFloatButtonX = "DragFloatButtonX";
	private final String DragFloatButtonY = "DragFloatButtonY";

	/**
	 * Set through onClick and called from ACTION_UP only when the gesture was not a drag.
	 */
	private View.OnClickListener clickListeners = null;//点击事件

	private void initAttrs(final Context context, AttributeSet attrs) {
		// 获取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttachButton);
		// Both flags default to true when the layout does not set them.
		customIsAttach = a.getBoolean(0, true);//是否开启吸附效果
		customIsDrag = a.getBoolean(1, true);//是否开启拖动效果
		a.recycle();

		int screenHeight = ScreenUtils.getScreenHeight(getContext());

		Float dfbx = MMKVUtil.getFloat(DragFloatButtonX);
		// Y falls back to half the screen height when no position has been saved.
		Float dfby = MMKVUtil.getFloat(DragFloatButtonY, screenHeight / 2.0f);
		System.out.println(dfbx);
		System.out.println(dfby);
		setY(dfby);
		setX(dfbx);
		checkAttach();//检查距离
	}

	/**
	 * 分发触摸事件后始终消费
	 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true keeps this view the target of every later event in the gesture, including
		// MOVE and UP.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (customIsDrag) {
			final float x = event.getRawX();
			final float y = event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// DOWN事件保存getRawX&getRawY
					isDrag = false;//是否拖动事件
					mLastRawX = x;//获取X轴
					mLastRawY = y;//获取Y轴
					ViewGroup parent = (ViewGroup) getParent();//获取父类容器布局
					if (parent != null) {
						int[] location = new int[2];
						parent.getLocationInWindow(location);
						mRootMeasuredHeight = parent.getMeasuredHeight();//获取父布局高度
						mRootMeasuredWidth = parent.getMeasuredWidth();//获取父布局宽度
						mRootTopY = location[1];//获取root在屏幕内的Y,需要根据root在屏幕中的位置进行坐标修正
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A move whose raw point falls outside the parent's width, or outside its
					// height offset by mRootTopY, is ignored, and the last point is not updated.
					if (x >= 0 && x <= mRootMeasuredWidth && y >= mRootTopY && y <= mRootMeasuredHeight + mRootTopY) {//移动事件根据结尾x轴y轴实时移动
						final float curX = x - mLastRawX;
						final float curY = y - mLastRawY;//X轴、Y轴偏移量
						if (!isDrag) {//判断是否拖拽，控制少量偏移不算拖拽
							// Moves of under 2 pixels still count as a tap; for example an offset
							// of (1, 1) is about 1.41 away. Once isDrag is true it stays true
							// until UP.
							if (Math.sqrt(curX * curX + curY * curY) < 2) {
								isDrag = false;
							} else {
								isDrag = true;
							}
						}
						// 把要移动的X轴偏移量,Y轴偏移量进行换算放到nextX & nextY中进行整块修正
						float nextX = getX() + curX;
						float nextY = getY() + curY;
						float maxX = mRootMeasuredWidth - getWidth();//限制最大值x轴
						float maxY = mRootMeasuredHeight - getHeight();//限制最大值y轴
						// Keeps the button fully inside the parent; for example, with a parent
						// 1080 wide and a button 130 wide, maxX is 950, so 1000 becomes 950 and -5
						// becomes 0.
						nextX = nextX < 0 ? 0 : Math.min(nextX, maxX);//取one&two最小值
						nextY = nextY < 0 ? 0 : Math.min(nextY, maxY);//取one&two最小值
						setX(nextX);//设定X轴的
						setY(nextY);//设定Y轴的
						mLastRawX = x;//保存X轴
						mLastRawY = y;//保存Y轴
					}
					break;
				case MotionEvent.ACTION_UP://控制吸附效果
					// A tap reaches the click listener with or without the snapping.
					if (customIsAttach || !isDrag) {
						if (isDrag) {
							// The side is chosen by the last pointer X; with a parent 1080 wide,
							// 500 snaps left to -130/2.6 = -50 and 600 snaps right to 1080 -
							// 130/1.4, about 987.
							if (mLastRawX <= mRootMeasuredWidth / 2) {
								this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).x((float) (-getWidth() / 2.6)).start();//吸附效果
							} else {
								this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).x((float) (mRootMeasuredWidth - getWidth() / 1.4)).start();//吸附效果
							}

							// The vertical tuck only happens when Y sits exactly on the top or
							// bottom clamp.
							if (getY() == 0) {
								this.animate().yBy((float) (-getHeight() / 2.6));
							} else if (getY() == (mRootMeasuredHeight - getHeight())) {
								this.animate().yBy((float) (getHeight() / 1.4));
							}
						} else if (clickListeners != null) {
							clickListeners.onClick(this);
						}
					}
					isDrag = false;
					saveXY();
					checkAttach();//检查距离
					break;
			}
		}
		// While dragging, the event is consumed here and the superclass handler does not see it.
		return isDrag || super.onTouchEvent(event);
	}

	/**
	 * 3秒后若贴在边缘则部分移出边缘
	 */
	private void checkAttach() {
		// The 3000 ms delay lets the button rest before it is tucked, and a drag in progress at
		// that time cancels the tuck.
		this.postDelayed(() -> {
			if (isDrag) return;
			if (getY() == 0) {
				this.animate().yBy((float) (-getHeight() / 2.6));
			} else if (getY() == (mRootMeasuredHeight - getHeight())) {
				this.animate().yBy((float) (getHeight() / 1.4));
			}
			if (getX() == 0) {
				this.animate().xBy((float) (-getWidth() / 2.6));
			} else if (getX() == (mRootMeasuredWidth - getWidth())) {
				this.animate().xBy((float) (getWidth() / 1.4));
			}
			saveXY();
		}, 3000);
	}

	private void saveXY() {
		MMKVUtil.setFloat(DragFloatButtonX, getX());
		MMKVUtil.setFloat(DragFloatButtonY, getY());
	}

	//设置点击监听
	public void onClick(View.OnClickListener listeners) {
		this.clickListeners = listeners;
	}

	/**
	 * 功能：设置是否需要吸附
	 *
	 * @param isAttach boolean
	 */
	public void setAttach(boolean isAttach) {
		customIsAttach = isAttach;
	}

	/**
	 * 功能：设置是否需要拖动
	 *
	 * @param isDrag boolean
	 */
	public void setDrag(boolean isDrag) {
		customIsDrag = isDrag;
	}

}
