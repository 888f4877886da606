/*
 * Manages a draggable floating button placed through WindowManager over the current activity, and
 * the detail panel that opens beside it. The constructor inflates the views and calls attach,
 * which binds a window manager, layout params and touch listener to the activity. updateCtrlView
 * adds or repositions the button, but only when it is not hidden by the user, not suspended, and
 * PayFlow.payInProgress is set. A tap opens the panel through the view state's items, which call
 * back into addToContainer to place it left or right of the button; dropping the button on the
 * hide zone hides it, and turning the device face down toggles it.
 */
package com.syvolor.paysdk.buoy.optimation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.util.ScreenUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.jauker.widget.BadgeView;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;

/**
 * 悬浮按钮控制
 */
public final class BuoyCtrlController implements SensorEventListener {

	/**
	 * 悬浮按钮
	 */
	View ctrlView;

	/**
	 * 悬浮按钮Logo
	 */
	ImageView logoView;

	/**
	 * 悬浮按钮布局
	 */
	RelativeLayout ctrlLayout;

	/**
	 * 按钮条目容器
	 */
	LinearLayout detailContainer;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 悬浮按钮WindowManager
	 */
	private WindowManager windowManager;

	/**
	 * 悬浮按钮LayoutParams
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 隐藏或显示
	 */
	private boolean userHidden = false;

	/**
	 * 是否显示
	 */
	private boolean ctrlViewShowing = false;

	/**
	 * 是否展开
	 */
	private boolean detailShowing = false;

	/**
	 * 是否暂停
	 */
	private boolean suspended = false;

	/**
	 * SensorManager
	 */
	private final SensorManager sensorManager;

	/**
	 * Accelerometer
	 */
	private final Sensor accelerometer;

	/**
	 * Time of the latest strong face-up accelerometer reading; a face-down reading only toggles
	 * the button if it comes more than 200 ms after this.
	 */
	private long lastShakeTime;
	/**
	 * Set by a face-up reading and cleared after a toggle, so one flip toggles the button once.
	 */
	private boolean shakeArmed = false;
	private static boolean initialized = false;
	/**
	 * When non-null, attach reuses these params instead of creating fresh ones.
	 */
	private static WindowManager.LayoutParams sharedParams = null;

	/**
	 * Replaced by each attach to a different activity, so it holds that activity's window manager
	 * and layoutParams.
	 */
	BuoyTouchListener touchListener;
	HideTipsView windowHelper;

	/**
	 *
	 * 悬浮按钮触摸监听：拖动、点击展开详情、拖到隐藏区域隐藏
	 */
	final class BuoyTouchListener implements View.OnTouchListener {
		/**
		 * Touch coordinates at ACTION_DOWN, relative to the button rather than the screen.
		 */
		float downX, downY;
		long lastMoveTime;
		/**
		 * True from the first move past the slop until release; it decides whether ACTION_UP is a
		 * drop or a tap.
		 */
		boolean dragging = false;
		WindowManager windowManager;

		private WindowManager.LayoutParams params;
		private int[] screenSize;
		/**
		 * Written by addToContainer to record whether the panel opened to the left of the button.
		 */
		boolean snapRight = false;

		/**
		 * Inflated once on the first drop onto the hide zone and reused afterwards.
		 */
		View hideTipsView;
		private WindowManager.LayoutParams tipsParams;

		public BuoyTouchListener(WindowManager windowManager,
								 final WindowManager.LayoutParams params) {
			super();
			this.windowManager = windowManager;
			this.params = params;
			// The screen size is captured here and taken again on each ACTION_DOWN, so a rotation
			// between drags is picked up.
			this.screenSize = getScreenSize();
		}

		/**
		 * This field initializer runs before the constructor body and reads the outer ctrlView and
		 * context, so both must be set before a listener is created; attach sets context before
		 * constructing one.
		 */
		final TransitionDrawable backgroundDrawable = (TransitionDrawable) ((ImageView) ctrlView.findViewById(ResourceUtil2.getResourceId(context, "id",
				"witchsplay_buoy_logo_bg"))).getDrawable();
		final int transitionDuration = 5000;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.d("OnCtrlViewTouchListener.onTouch 1");
			final int action = event.getAction();
			final float x = event.getX();
			final float y = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					// A 1 ms transition shows the pressed background almost at once; on release it
					// fades back over transitionDuration.
					backgroundDrawable.startTransition(1);
					screenSize = getScreenSize();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					backgroundDrawable.reverseTransition(transitionDuration);
					int x0 = params.x;
					int y0 = params.y;
					// The position is saved on every release, taps included, and addCtrlView and
					// updateCtrlView read these keys back.
					PrefsUtil.putDefaultInt(context, "buoy_wid_key", x0);
					PrefsUtil.putDefaultInt(context, "buoy_height_key", y0);
					if (dragging) {
						// A drop on the hide zone sets userHidden, which keeps updateCtrlView from
						// re-adding the button until a flip clears it.
						if (windowHelper.isHovered()) {
							userHidden = true;
							hideView();
							// 显示小提示
							if (!isTipsHidden()) {
								if (hideTipsView == null) {
									hideTipsView = ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_buoyview_hide_tips_dialog"), null);
									final CheckBox box = (CheckBox) hideTipsView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_buoyview_hide_tips_dialog_checkbox"));
									Button knowBtn = (Button) hideTipsView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_buoyview_hide_tips_dialog_btn"));
									knowBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The choice is written both to the in-memory flag and
											// to the prefs key the constructor reads, so it also
											// holds on the next launch.
											if (box.isChecked()) {
												//记录提使存储
												tipsHidden = true;
												prefs.edit().putBoolean("BuoyViewHidedTipsDialogHided", true).apply();
											}
											try {
												windowManager.removeView(hideTipsView);
											} catch (Exception e) {
											}
										}
									});
								}
								// measure
								if (hideTipsView.getMeasuredHeight() == 0
										|| hideTipsView.getMeasuredWidth() == 0) {
									// A spec of 0 means UNSPECIFIED with size 0, so this yields
									// the layout's natural size before it has been attached.
									hideTipsView.measure(0, 0);
								}

								// Centres the dialog: for a 1080x1920 screen and a 600x400 dialog,
								// x1 = 240 and y2 = 760.
								int x1 = (screenSize[0] - hideTipsView
										.getMeasuredWidth()) / 2;
								int y2 = (screenSize[1] - hideTipsView
										.getMeasuredHeight()) / 2;
								// Created only on the first display, so later displays reuse the
								// position computed then.
								if (tipsParams == null) {
									tipsParams = createLayoutParams(x1, y2,
											hideTipsView.getMeasuredWidth(),
											hideTipsView.getMeasuredHeight());
								}
								try {
									windowManager.addView(hideTipsView,
											tipsParams);
								} catch (Exception e) {
								}
							}
						}
						// touch up eventually
						try {
							// The hide zone window is removed after every drag, whether or not the
							// button was dropped on it.
							windowManager.removeView(windowHelper.getView());
						} catch (Exception e) {
						}

						windowHelper.reset();
						dragging = false;
					} else {
						// Without a drag, the release counts as a tap and opens or closes the
						// panel.
						toggleDetail();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Because getX/getY are relative to the button and the button moves by each
					// applied delta, the finger returns to about the same offset, so the next
					// delta measures only new movement.
					final int deltaX = (int) (x - downX);
					final int deltaY = (int) (y - downY);
					final long currentTime = System.currentTimeMillis();
					// Moves less than 20 ms after the last applied move are dropped to limit
					// window updates.
					if (currentTime - lastMoveTime <= 20) {
						break;
					}
					// 这个距离来当做滑动前的参考距离判断
					int touchSlop = 20;

					// Squared distances avoid a square root: a delta of (12, 16) gives 400, not
					// below 400, so it moves. Since the offset resets after each applied move,
					// every step must pass the slop, not only the first.
					if (deltaX * deltaX + deltaY * deltaY < touchSlop * touchSlop)
						break;
					if (!dragging) {
						try {
							int[] size = windowHelper.getSize();
							// The first real move shows the hide zone window at the top left with
							// the helper's width and a height of -1, which is MATCH_PARENT.
							windowManager
									.addView(windowHelper.getView(),
											createLayoutParams(0, 0, size[0],
													-1));
						} catch (Exception e) {
						}
						dragging = true;
					}
					params.x += deltaX;
					params.y += deltaY;
					windowManager.updateViewLayout(ctrlView, params);
					windowHelper.setCrossed(windowHelper.updateHover(ctrlView,
							params, screenSize));
					lastMoveTime = System.currentTimeMillis();
					// Starting a drag closes an open panel so it is not left behind at the old
					// position.
					if (detailShowing) {
						toggleDetail();
					}
					break;
				default:
					break;
			}
			LogUtil.d("OnCtrlViewTouchListener.onTouch 2");
			return true;
		}

		/**
		 *
		 * 方法说明：展开或折叠详情窗口
		 *
		 */
		private void toggleDetail() {
			// detailShowing belongs to the outer controller and is shared with removeView,
			// showDetail and updateCtrlView.
			LogUtil.d("reverseDetailViewShowed Before: " + detailShowing);
			if (detailShowing) {
				// hide
				hideDetailView();
				detailShowing = false;
			} else {
				// show
				showDetailView();
				detailShowing = true;
			}
			LogUtil.d("reverseDetailViewShowed After: " + detailShowing);
		}

		/**
		 *
		 * 方法说明：显示DetailView
		 *
		 */
		public void showDetailView() {
			// Guarded so a repeated call does not place the panel twice; the items' show goes on
			// to call addToContainer, which places the panel.
			if (!detailShowing) {
				try {
					BuoyViewState b = BuoyViewManager.getInstance().getViewState();
					b.items.show(BuoyCtrlController.this.context);
				} catch (Exception e) {
				}
				detailShowing = true;
			}
		}

		/**
		 *
		 * 方法说明：隐藏DetailView
		 *
		 */
		public void hideDetailView() {
			if (detailShowing) {
				try {
					BuoyViewState b = BuoyViewManager.getInstance().getViewState();
					// The panel's window is the container that addToContainer wraps the detail
					// view in, so removing that parent removes the whole panel.
					View detailView = b.items.detailView;
					if (detailView != null) {
						LinearLayout detailViewLayout = (LinearLayout) detailView
								.getParent();
						if (detailViewLayout != null) {
							detailViewLayout.setVisibility(View.GONE);
							try {
								windowManager.removeViewImmediate(detailViewLayout);
							} catch (Exception e) {
								LogUtil.d("Failed To Remove DetailView");
							}
						}
					}
				} catch (Exception e) {
				}
				// The flag is cleared even when removal failed, because any exception is swallowed
				// above.
				detailShowing = false;
			}
		}
	}

	/**
	 * 构造函数
	 *
	 * @param activity
	 */
	BuoyCtrlController(Activity activity) {
		this.sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Restores the dialog's "don't show again" choice saved by the hide tips button.
		prefs = activity.getSharedPreferences("gamiplay_status", Context.MODE_PRIVATE);
		tipsHidden = prefs.getBoolean("BuoyViewHidedTipsDialogHided", false);

		windowHelper = HideTipsView.getInstance(activity);

		// ctrlView is still null here, so inflateView inflates a new layout.
		ctrlView = inflateView(activity, ctrlView,
				"witchsplay_buoy_ctrl_window");

		ctrlView.setBackgroundColor(Color.TRANSPARENT);

		detailContainer = (LinearLayout) inflateView(
				activity,
				detailContainer,
				"witchsplay_buoy_detail_window_container");
		ctrlLayout = (RelativeLayout) ctrlView.findViewById(ResourceUtil2
				.getResourceId(activity, "id",
						"witchsplay_buoy_ctrl_layout"));
		logoView = (ImageView) ctrlView.findViewById(ResourceUtil2
				.getResourceId(activity, "id",
						"witchsplay_buoy_logo"));

		// Must follow inflation of ctrlView, because attach creates a BuoyTouchListener whose
		// field initializer reads it.
		attach(activity);

	}

	/**
	 *
	 * 方法说明：最小化按钮视图实例绑定当前activity
	 *
	 */
	public void attach(Activity activity) {
		// Compared by reference: re-attaching the same activity does nothing, while a new one gets
		// a new window manager, params and touch listener.
		if (activity != context) {
			context = activity;
			Log.e("BuoyCtrlController", "initWindowConfig at "
					+ activity.getClass().getName());
			windowManager = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			if (sharedParams != null) {
				layoutParams = sharedParams;
			} else {
				// Starts at x 0 below the top offset with WRAP_CONTENT (-2) in both directions;
				// addCtrlView then overrides x and y from prefs or configured percentages.
				layoutParams = createLayoutParams(0,
						ScreenUtil.getTopOffset(context), -2, -2);
			}

			touchListener = new BuoyTouchListener(windowManager,
					layoutParams);
			ctrlView.setOnTouchListener(touchListener);
		}
	}

	/**
	 * @param context
	 * @param convertView
	 * @param res_name
	 * @return view
	 */
	private static View inflateView(final Context context, View convertView,
									final String res_name) {

		/*
		 * 返回当前convertView
		 */
		if (convertView == null) {

			// classLoad
			convertView = ResourceUtils.inflateLayout(context,
					ResourceUtil2.getResourceId(context, "layout", res_name),
					null);

		} else {
			// A reused view is made visible again before it is handed back.
			int visibility = convertView.getVisibility();
			if (visibility != View.VISIBLE) {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private static WindowManager.LayoutParams createLayoutParams(final int x,
																 final int y, final int width, final int height) {

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_APPLICATION ties the window to the activity's window token; FLAG_NOT_FOCUSABLE
		// leaves key input with the activity.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		// Left and top gravity make x and y absolute offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;

		params.x = x;

		params.y = y;
		// Values below -2 keep the default size of the no-argument LayoutParams; -1 and -2 are
		// MATCH_PARENT and WRAP_CONTENT.
		if (width >= -2) {
			params.width = width;
		}
		if (height >= -2) {
			params.height = height;
		}

		params.format = PixelFormat.TRANSLUCENT;

		return params;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void setSensorEnabled(boolean enabled) {
		if (enabled) {
			this.sensorManager.registerListener(this, this.accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			this.sensorManager.unregisterListener(this, this.accelerometer);
		}
	}

	public void hideView() {
		removeView(false);
	}

	public boolean isCtrlShowing() {
		return this.ctrlViewShowing;
	}

	/**
	 * Removes the CtrlView, optionally adding it again
	 */
	private void removeView(boolean restore) {

		// Does nothing unless the button is showing; with restore it re-adds the button unless
		// suspended.
		if (ctrlViewShowing) {
			try {
				windowManager.removeViewImmediate(ctrlView);
			} catch (Exception e) {
				LogUtil.d("Failed To Remove mCtrlView");
			} finally {
				// The button counts as removed even if WindowManager threw.
				ctrlViewShowing = false;
			}
			if (restore && !suspended) {
				addCtrlView();
			}
			// The panel is closed with the button; on restore, hideDetailView has already cleared
			// the flag, so showDetailView reopens it.
			if (detailShowing) {
				touchListener.hideDetailView();
				if (restore && !suspended) {
					// reopen it.
					touchListener.showDetailView();
				}
			}
		}

	}

	public void showDetail() {
		if (ctrlViewShowing) {
			if (!detailShowing) {
				touchListener.showDetailView();
			}
		}
	}

	public final int[] getScreenSize() {
		int width, height;
		// Uses the window manager of the latest attach: Display.getSize from API 13 on, the older
		// getWidth/getHeight before.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;
		} else {
			width = windowManager.getDefaultDisplay().getWidth();
			height = windowManager.getDefaultDisplay().getHeight();
		}
		return new int[] { width, height };
	}

	private void addCtrlView() {
		try {
			// A saved 0 cannot be told apart from no saved value, so such a coordinate falls back
			// to the configured percentage; for example 90 percent of a 1080 wide screen gives x =
			// 972. If the percentage also yields 0, the current params value is kept.
			if(SyvolorConfig.isBuoyview_can_show(context)){
				int x = PrefsUtil.getDefaultInt(context, "buoy_wid_key", 0);
				int y = PrefsUtil.getDefaultInt(context, "buoy_height_key", 0);
				if (0 == x){
					x = (int) (SyvolorConfig.getBuoyview_width_percent(context) / 100F * getScreenSize()[0]);
				}
				if (0 == y){
					y = (int) (SyvolorConfig.getBuoyview_height_percent(context) / 100F * getScreenSize()[1]);
				}
				if (0 != x) {
					layoutParams.x = x;
				}
				if (0 != y) {
					layoutParams.y = y;
				}
				// If addView throws, ctrlViewShowing stays false and the red badge is not set up.
				this.windowManager.addView(ctrlView, layoutParams);
				ctrlViewShowing = true;
				initRedPoint();
			}
		}  catch (Exception e) {
			LogUtil.d("Failed To Add mCtrlView");
		}
	}

	public void dismiss() {
		// Removes the button and, unless suspended, adds it straight back with the detail panel
		// reopened.
		removeView(true);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 恢复显示悬浮按钮
	 */
	public final void resume() {
		updateCtrlView();
	}


	/**
	 *
	 * 显示或刷新悬浮按钮位置
	 */
	public void updateCtrlView() {
		// payInProgress is a further gate besides the user and suspend flags.
		if (!userHidden && !suspended && PayFlow.payInProgress) {
			if (!ctrlViewShowing) {
				addCtrlView();
				if (detailShowing) {
					touchListener.showDetailView();
				}
			} else {
				try {
					// Repositions the already shown button using the same saved-or-percentage rule
					// as addCtrlView.
					if(SyvolorConfig.isBuoyview_can_show(context)){
						int x = PrefsUtil.getDefaultInt(context, "buoy_wid_key", 0);
						int y = PrefsUtil.getDefaultInt(context, "buoy_height_key", 0);
						if (0 == x){
							x = (int) (SyvolorConfig.getBuoyview_width_percent(context) / 100F * getScreenSize()[0]);
						}
						if (0 == y){
							y = (int) (SyvolorConfig.getBuoyview_height_percent(context) / 100F * getScreenSize()[1]);
						}
						if (0 != x) {
							layoutParams.x = x;
						}
						if (0 != y) {
							layoutParams.y = y;
						}
						this.windowManager.updateViewLayout(ctrlView,
								layoutParams);
						initRedPoint();
					}
				} catch (Exception e) {
					LogUtil.d("Failed To update mCtrlView");
				}

				if (detailShowing) {
					touchListener.showDetailView();
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTimeMillis = System.currentTimeMillis();
		float[] values = event.values;
		// values[2] is the z-axis acceleration, about +9.8 when lying face up; a reading above 7
		// re-arms and keeps updating the timestamp.
		if (values[2] > 7.0F) {
			this.lastShakeTime = currentTimeMillis;
			this.shakeArmed = true;
		}
		// A face-down reading below -7 toggles only if at least 200 ms passed since the last
		// face-up reading: face up at 0 ms, face down at 150 ms is ignored, at 250 ms it toggles.
		if ((currentTimeMillis - this.lastShakeTime > 200L)
				&& (values[2] < -7.0F) && this.shakeArmed) {
			// toggle
			if (ctrlViewShowing) {
				// do hide
				userHidden = true;
				removeView(false);
			} else {
				// show
				userHidden = false;
				updateCtrlView();
			}
			this.shakeArmed = false;
		}
	}

	static BuoyCtrlController instance = null;

	private void initRedPoint() {
		if (this.ctrlLayout != null) {
			// The badge is created only once, attached to ctrlLayout, then its visibility follows
			// the items' red points.
			if (badgeView == null) {
				badgeView = new BadgeView(context);
				badgeView.setTargetView(ctrlLayout);
				badgeView.setBackground(50, Color.parseColor("#FF0000"));
				badgeView.setText("");
				badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
				badgeView.setWidth(
						ResourceUtils.getDimensionPixelSize(context, ResourceUtil2.getResourceId(context, "dimen",
								"witchsplay_buoy_redpoint_size_ctrl")));
				badgeView
						.setHeight(ResourceUtils.getDimensionPixelSize(context, ResourceUtil2.getResourceId(context, "dimen",
								"witchsplay_buoy_redpoint_size_ctrl")));
			}
			// Exceptions, such as a view state that is not ready, leave the badge visibility
			// unchanged.
			try {

				BuoyViewState b = BuoyViewManager.getInstance()
						.getViewState();
				boolean needFoo = b.items.checkRedPoints();
				this.setRedPointVisible(needFoo);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Unlike initRedPoint it never creates the badge, so before the button is first added this
	 * changes nothing.
	 */
	public void refreshRedPoint() {
		try {
			BuoyViewState b = BuoyViewManager.getInstance().getViewState();
			boolean needFoo = b.items.checkRedPoints();
			this.setRedPointVisible(needFoo);
		} catch (Exception e) {

		}
	}

	BadgeView badgeView;

	private void setRedPointVisible(boolean visiblity) {
		if (this.badgeView != null) {
			if (!visiblity) {
				badgeView.setVisibility(View.GONE);
			} else {
				badgeView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void addToContainer(View view) {
		LogUtil.d("OnCtrlViewTouchListener.addToContainer 1");
		int[] screenSize = getScreenSize();
		int screenWidth = screenSize[0];
		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			LogUtil.d("now the screen orient is landscape");
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			LogUtil.d("now the screen orient is portrait");
		}

		// These sizes are valid only once the button has been laid out in its window; before that
		// they are 0.
		int widgetWidth = ctrlView.getWidth();
		int widgetHeight = ctrlView.getHeight();
		int[] xy1 = clampPosition(screenWidth, widgetWidth);
		/**
		 * judge and create parent.. after this part, container width/height
		 * should be set properly
		 */
		LogUtil.d("OnCtrlViewTouchListener.addToContainer 2");
		// A detail view without a parent is wrapped in a new container; otherwise its old
		// container is reused, since hiding only removes the container from the window.
		if (view.getParent() == null) {
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 21");
			detailContainer = (LinearLayout) ResourceUtils.inflateLayout(context,
					ResourceUtil2.getResourceId(context, "layout", "witchsplay_buoy_detail_window_container"), null);
			detailContainer.addView(view);
		} else {
			detailContainer = (LinearLayout) view.getParent();
		}
		/**
		 * start set sub view size
		 */
		LogUtil.d("OnCtrlViewTouchListener.addToContainer 3");
		detailContainer.measure(0, 0);
		int containerWidth = detailContainer.getMeasuredWidth();
		// 让详情窗口相对悬浮按钮垂直居中
		int paddingTop = (detailContainer.getMeasuredHeight() - widgetHeight) / 2;
		// 做数据兼容，对当前的 activity 不应超出当前screen的可视窗口
		if (containerWidth > screenWidth - widgetWidth) {
			containerWidth = screenWidth - widgetWidth;
		}
		/**
		 * box created, reset widget position
		 */
		WindowManager.LayoutParams layoutParamsForDetail = null;
		LogUtil.d("OnCtrlViewTouchListener.addToContainer 4");
		// on the right
		if (xy1[0] > screenWidth / 2 - widgetWidth / 2) {
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
			/**
			 * 左侧放不下详情窗口时，悬浮按钮右移
			 */
			if (containerWidth > xy1[0]) {
				layoutParams.x = containerWidth - xy1[0] + layoutParams.x;
				layoutParams.y += 0;
				// reset ctrlView
				windowManager.updateViewLayout(ctrlView, layoutParams);
			}
			xy1 = clampPosition(screenWidth, widgetWidth);
			layoutParamsForDetail = createLayoutParams(xy1[0] - containerWidth,
					xy1[1] - paddingTop, containerWidth,
					-2);
			touchListener.snapRight = true;
		}
		// on the left
		else {
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
			/**
			 * 右侧放不下详情窗口时，悬浮按钮左移
			 */
			if (containerWidth > screenWidth - (xy1[0] + widgetWidth)) {
				layoutParams.x -= containerWidth - (screenWidth - (xy1[0] + widgetWidth));
				layoutParams.y += 0;
				// reset mCtrlView
				windowManager.updateViewLayout(ctrlView, layoutParams);
			}
			xy1 = clampPosition(screenWidth, widgetWidth);
			layoutParamsForDetail = createLayoutParams(xy1[0] + widgetWidth,
					xy1[1] - paddingTop, containerWidth,
					-2);
			touchListener.snapRight = false;
		}
		LogUtil.d("OnCtrlViewTouchListener.addToContainer 5");
		/** now add the detail container */
		// make container visible before add to sure container size set properly
		detailContainer.setVisibility(View.VISIBLE);
		try {
			windowManager.addView(detailContainer, layoutParamsForDetail);
		} catch (Exception e) {
			LogUtil.d(e.getMessage());
		}
		refreshRedPoint();
		// Set here as well because the items' show reaches this method directly.
		detailShowing = true;
	}

	/**
	 * Only x is clamped, to the range 0 to screenWidth minus widgetWidth: with 1080 and 120, x
	 * 1000 becomes 960 and -30 becomes 0; y passes through.
	 */
	private int[] clampPosition(int screenWidth, int widgetWidth) {
		int rightPosition = screenWidth - widgetWidth;
		int[] xy = new int[2];
		xy[0] = layoutParams.x;
		if (xy[0] > rightPosition) {
			xy[0] = rightPosition;
		} else if (xy[0] < 0) {
			xy[0] = 0;
		}
		xy[1] = layoutParams.y;
		return xy;
	}

	/**
	 * Mirrors the prefs key loaded in the constructor and is set when the tips dialog checkbox is
	 * confirmed.
	 */
	boolean tipsHidden;
	final SharedPreferences prefs;

	public boolean isTipsHidden() {
		return tipsHidden;
	}
}
