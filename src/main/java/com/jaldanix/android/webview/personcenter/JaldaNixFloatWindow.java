/*
 * A singleton that shows a draggable floating button as an application window over an activity,
 * and swaps it for a popup menu of four actions when tapped. createFloatView inflates the button
 * layout once, places it by a position code and adds it through the activity's WindowManager
 * unless the "fid" preference is set, then builds the popup with showDiaLogView. A touch listener
 * drags the button, resizes and reskins it near screen edges, and removes it if released at an
 * edge. A Timer and FloatHandler fade it to 30% alpha after 4 s without touch. Shared fields (x,
 * y, wmParams, mWindowManager, timer) tie these steps together, so createFloatView must run before
 * any touch or click.
 */
package com.jaldanix.android.webview.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.common.log.SGLog;
import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNix.IWebPersonCenterListener;
import com.jaldanix.stargamelogin.util.PreferencesUtils;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.Timer;
import java.util.TimerTask;

public class JaldaNixFloatWindow {

	/**
	 * Replaced on each FloatAlphaAnimation call and cancelled on touch-down and when the popup
	 * opens, so only the latest 4 s delay can fire.
	 */
	Timer timer;

	private Button button_float_personalcenter, button_float_hidden, button_float_permanenthidden, button_float_message;

	private static JaldaNixFloatWindow instance;

	private Context mContext;

	private PopupWindow mPopupWindow;

	/**
	 * Static; createFloatView sets it from the current activity and dismissFloatView sets it to
	 * null, while the popup and touch handlers keep using it in between.
	 */
	public static WindowManager mWindowManager;

	// 最外层根视图
	public View mFloatLayout;

	// 弹出dialog的根视图
	public View mFloatDialog;

	// 浮动按钮View
	ImageButton mFloatView;

	// 浮动窗口的布局参数
	WindowManager.LayoutParams wmParams;

	// 手势识别类
	static GestureDetector mGestureDetector;

	// 屏幕高和宽
	private int screenHeight, screenWidth;

	/**
	 * Last touch position in raw screen pixels, with y taken relative to the top of the visible
	 * display frame; setImageViewChange may snap them to an edge before updateViewPosition reads
	 * them.
	 */
	private float x;
	private float y;

	private String mServerId;
	private String mrId;

	// 开始触控的坐标
	private float mTouchX;
	private float mTouchY;

	private float startX = 0;

	/**
	 * Recomputed by setImageViewChange on each accepted move and read on ACTION_UP to decide
	 * whether the button is removed.
	 */
	private boolean isBoundary = false;
	private boolean isMove = false;
	/**
	 * Returned from onTouch; when true the view's own touch handling, and with it the click
	 * listener, does not run, so a drag does not open the popup.
	 */
	private boolean isMoveFlag = false;
	/**
	 * Distance in pixels from a screen edge within which setImageViewChange treats the button as
	 * docked.
	 */
	private float line = 40;
	private AlphaAnimation fadeAnimation;
	private int mfloatid;
	@SuppressLint("HandlerLeak")
	Handler FloatHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (mFloatView != null) {
						mFloatView.startAnimation(fadeAnimation);
					}
					break;
				case 2:
					if (mFloatView != null) {
						mFloatView.setAlpha(0.3f);
					}
					break;
				case 3:
					if (mFloatView != null) {
						mFloatView.setAlpha(1f);
					}
					break;
				default:
					break;
			}
		}

	};

	private JaldaNixFloatWindow() {
	}

	/**
	 * Lazy singleton; synchronized so two threads cannot create two instances.
	 */
	public synchronized static JaldaNixFloatWindow getInstance() {
		if (instance == null) {
			instance = new JaldaNixFloatWindow();
		}
		return instance;
	}

	/**
	 * Acts only while the layout is attached. Clearing the view references makes the next
	 * createFloatView inflate the layout and run initFloating again, while wmParams keeps the last
	 * position.
	 */
	public void dismissFloatView() {
		if (mFloatLayout != null && mFloatLayout.getParent() != null) {
			mWindowManager.removeView(mFloatLayout);
			mWindowManager = null;
			mFloatView = null;
			mFloatLayout = null;
		}
	}

	/**
	 * floatid 1 keeps wmParams x and y from earlier use (0 and 0 the first time); codes 2 to 6
	 * place the button at left middle, left bottom, right top, right middle and right bottom. With
	 * a 1920 px high screen, code 2 gives x 0 and y 960.
	 */
	public void createFloatView(final Activity activity, String serverId, String rId, int floatid) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		mContext = activity;
		mServerId = serverId;
		mrId = rId;
		this.mfloatid = floatid;
		if (wmParams == null) {
			wmParams = new WindowManager.LayoutParams();
		}
		if (mFloatLayout == null) { // 创建根视图，并进行measure
			LayoutInflater inflater = activity.getLayoutInflater();
			mFloatLayout = (LinearLayout) inflater.inflate(StarGameRhelper.getLayoutResIDByName(activity,
					"sg_personcenter_float_layout"), null);
			mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		if (mFloatView == null) {
			initFloating(activity);
		}

		// Taken from the activity on every call, so the window manager always belongs to the
		// latest activity passed in.
		mWindowManager = activity.getWindowManager();
		SGLog.i("mWindowManager1--->" + activity.getWindowManager());
		SGLog.i("mWindowManager2--->" + activity.getWindow().getWindowManager());
		screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		SGLog.i("mWindowManager3--->" + mWindowManager);
		wmParams.type = LayoutParams.TYPE_APPLICATION; // 设置window类型
		wmParams.token = null; // adding to this activity's window sets its own token
		wmParams.format = 1; // 设置图片格式，效果为背景透明
		if (floatid == 1) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (floatid == 2) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = 0;
			wmParams.y = screenHeight / 2;
		} else if (floatid == 3) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = 0;
			wmParams.y = screenHeight;
		} else if (floatid == 4) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = screenWidth;
			wmParams.y = 0;
		} else if (floatid == 5) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = screenWidth;
			wmParams.y = screenHeight / 2;
		} else if (floatid == 6) {
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.x = screenWidth;
			wmParams.y = screenHeight;
		}
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		// Removing first means addView never gets a view that is already attached, which
		// WindowManager rejects.
		if (mFloatLayout.getParent() != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		// An empty "fid" means the user has not chosen permanent hide; myViewPermanentHidden
		// writes "1" there, after which only a toast is shown.
		if (PreferencesUtils.getString(mContext, "fid", "").equals("")) {
			if (activity != null && !activity.isFinishing()) {
				mWindowManager.addView(mFloatLayout, wmParams);
				JaldaNixRescourceManage.addRescourceByLanguage(activity);
				FloatAlphaAnimation();
			}

		} else {
			Toast.makeText(mContext, JaldaNixSGLanguageManage.StarFloatToast(mContext), Toast.LENGTH_SHORT).show();
		}

		// The popup is rebuilt even when the button was not added.
		showDiaLogView(mContext);

		SGLog.i("mFloatView" + mFloatView);
		SGLog.i("mFloatView--parent-->" + mFloatView.getParent());
		SGLog.i("mFloatView--parent--parent-->" + mFloatView.getParent().getParent());
	}

	/**
	 * After 4000 ms the timer thread posts code 1, so the animation starts on the handler's
	 * thread. The fade runs from 1 to 0.3 over 3000 ms, and code 2 then fixes alpha at 0.3. fadeAnimation is
	 * assigned after scheduling, but it is always ready before the 4 s delay ends.
	 */
	private void FloatAlphaAnimation() {
		TimerTask task = new TimerTask() {

			public void run() {
				Log.i("1", "延迟4s结束");
				Message msg1 = new Message();
				msg1.what = 1;
				FloatHandler.sendMessage(msg1);
			}
		};
		// Cancelling the old timer stops an earlier pending fade from firing alongside the new
		// one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(task, 4000);
		fadeAnimation = new AlphaAnimation(1, 0.3f);
		fadeAnimation.setDuration(3000);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("1", "浮动按钮-渐变动画开始");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i("1", "浮动按钮-渐变动画重复");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("1", "浮动按钮-渐变动画结束");
				Message msg2 = new Message();
				msg2.what = 2;
				FloatHandler.sendMessage(msg2);
			}
		});

	}

	// 初始化浮动按钮
	private void initFloating(Context context) {

		// 获取浮动按钮视图并设置浮动按钮的初始大小
		mFloatView = (ImageButton) mFloatLayout.findViewById(StarGameRhelper.getIdResIDByName(context, "float_id"));
		setImageViewHeightAndWidth(mFloatView, "floatViewHandleView", "floatViewHandleView");

		// 设置浮动按钮的点击事件
		mFloatView.setOnClickListener(myViewClickListener);

		// 浮动按钮触摸事件
		mFloatView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect frame = new Rect();
				v.getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				x = event.getRawX();
				y = event.getRawY() - statusBarHeight;
				float last;

				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				int screenHight = mContext.getResources().getDisplayMetrics().heightPixels;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Offset of the finger inside the button, which updateViewPosition
						// subtracts so the button stays under the same point of the finger.
						mTouchX = event.getX();
						mTouchY = event.getY();
						startX = event.getRawX();
						isMove = false;
						isMoveFlag = false;
						// A touch stops any pending fade; ACTION_UP restarts it unless the button
						// is removed.
						if (timer != null) {
							timer.cancel();
						}

						break;
					case MotionEvent.ACTION_MOVE:
						// Moves within 35 px of the left or right screen edge are ignored. Since
						// docking needs x below line (40), only x between 35 and 40 docks left: x
						// = 38 passes here, and setImageViewChange sets x to 0.
						if (x > 35 && (screenWidth - x) > 35) {
							isMove = true;
							isMoveFlag = true;
							Message msg3 = new Message();
							msg3.what = 3;
							FloatHandler.sendMessage(msg3);

							setImageViewChange(x, y, screenWidth, screenHight);
							updateViewPosition();
						} else {
							isMoveFlag = false;
						}

						break;
					// A drag that ends docked at an edge removes the button; any other drag
					// restarts the fade and commits the position.
					case MotionEvent.ACTION_UP:
						last = event.getRawX();
						if (isMove) {
							isMove = false;
							Message msg3 = new Message();
							msg3.what = 3;
							FloatHandler.sendMessage(msg3);
							if (isBoundary) {
								Log.i("", "-----isBoundary = true------");
								dismissFloatView();
							} else {
								Log.i("1", "-----isBoundary = false------");
								FloatAlphaAnimation();
								updateViewPosition();
							}
						}
						// Tap versus drag is decided by horizontal travel alone: under 10 px
						// counts as a tap, so the click listener still runs.
						float move = Math.abs(startX - last);
						if (move < 10) {
							isMoveFlag = false;
						} else {
							isMoveFlag = true;
						}

						break;
				}
				return isMoveFlag;
			}
		});
	}

	/**
	 * Example: x 500 and mTouchX 20 give wmParams.x 480; after a left dock sets x to 0, wmParams.x
	 * becomes -20.
	 */
	private void updateViewPosition() {
		wmParams.x = (int) (x - mTouchX);
		wmParams.y = (int) (y - mTouchY);
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

	/**
	 * The resolved dimension is halved, so a 120 px dimension gives a 60 px side.
	 */
	private void setImageViewHeightAndWidth(ImageView imageView, String width, String hight) {
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		para.width = mContext.getResources().getDimensionPixelSize(
				StarGameRhelper.getDimenResIDByName(mContext, width)) / 2;
		para.height = mContext.getResources().getDimensionPixelSize(
				StarGameRhelper.getDimenResIDByName(mContext, hight)) / 2;
		Log.i("1", "setImageViewWidth--" + para.width);
		Log.i("1", "setImageViewHeight--" + para.height);
		imageView.setLayoutParams(para);
	}

	/**
	 * Edges are tested in order left, right, top, bottom, and the first match wins. Left and right
	 * docks use the "_change" width, top and bottom the "_change" height. Docking also snaps
	 * this.x or this.y, which updateViewPosition then uses.
	 */
	private void setImageViewChange(float x, float y, int screenWidth, int screenHight) {
		if (x < line) {
			setImageViewHeightAndWidth(mFloatView, "floatViewHandleView_change", "floatViewHandleView");
			mFloatView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(mContext,
					"com_lemongame_float_change_right"));
			Log.i("1", "111位于左边界--x=" + x);
			this.x = 0;
			isBoundary = true;
		} else if (x > screenWidth - line) {
			Log.i("1", "222位于右边界--x=" + x);
			setImageViewHeightAndWidth(mFloatView, "floatViewHandleView_change", "floatViewHandleView");
			mFloatView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(mContext,
					"com_lemongame_float_change_left"));
			this.x = screenWidth;
			isBoundary = true;
		} else if (y < line) {
			setImageViewHeightAndWidth(mFloatView, "floatViewHandleView", "floatViewHandleView_change");
			mFloatView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(mContext,
					"com_lemongame_float_change_bottom"));
			Log.i("1", "111位于左边界--x=" + x);
			this.y = 0;
			isBoundary = true;
		} else if (y > screenHight - line) {
			Log.i("1", "222位于右边界--x=" + y);
			setImageViewHeightAndWidth(mFloatView, "floatViewHandleView", "floatViewHandleView_change");
			mFloatView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(mContext,
					"com_lemongame_float_change_top"));
			this.y = screenHight;
			isBoundary = true;
		} else {
			Log.i("1", "555位于中间区域");
			setImageViewHeightAndWidth(mFloatView, "floatViewHandleView", "floatViewHandleView");
			mFloatView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(mContext,
					"sg_btn_dot_personal"));
			isBoundary = false;
		}
	}

	/**
	 * Inflates a fresh dialog layout and PopupWindow on each call, replacing the ones from the
	 * previous call, and gives the four buttons localized text.
	 */
	private void showDiaLogView(Context context) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		mFloatDialog = (LinearLayout) inflater.inflate(StarGameRhelper.getLayoutResIDByName(context,
				"sg_dialog_float_layout"), null);

		// 获取弹窗中的按钮
		button_float_permanenthidden = (Button) mFloatDialog.findViewById(StarGameRhelper.getIdResIDByName(context,
				"button_float_permanenthidden"));
		button_float_personalcenter = (Button) mFloatDialog.findViewById(StarGameRhelper.getIdResIDByName(context,
				"button_float_personalcenter"));
		button_float_hidden = (Button) mFloatDialog.findViewById(StarGameRhelper.getIdResIDByName(context,
				"button_float_hidden"));
		button_float_message = (Button) mFloatDialog.findViewById(StarGameRhelper.getIdResIDByName(context,
				"button_float_message"));

		button_float_permanenthidden.setText(JaldaNixSGLanguageManage.StarFloatPermanentHidden(context));
		button_float_personalcenter.setText(JaldaNixSGLanguageManage.StarFloatPersonalcenter(context));
		button_float_hidden.setText(JaldaNixSGLanguageManage.StarFloatHidden(context));
		button_float_message.setText(JaldaNixSGLanguageManage.StarFloatMessage(context));

		button_float_personalcenter.setOnClickListener(myViewPersonalcenter);
		button_float_hidden.setOnClickListener(myViewHidden);
		button_float_message.setOnClickListener(myViewMessage);
		button_float_permanenthidden.setOnClickListener(myViewPermanentHidden);
		mPopupWindow = new PopupWindow(mFloatDialog, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Outside touches dismiss the popup only when it has a background, so an empty drawable is
		// set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置空背景
		mPopupWindow.setOutsideTouchable(true);
		// This overrides the focusable value of true passed to the constructor.
		mPopupWindow.setFocusable(false);

		// The button is removed while the popup shows, so every dismissal re-adds it at the stored
		// wmParams, makes it fully opaque and restarts the fade.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mFloatLayout.getParent() != null) {
					mWindowManager.removeView(mFloatLayout);
				}
				mWindowManager.addView(mFloatLayout, wmParams);
				Message msg3 = new Message();
				msg3.what = 3;
				FloatHandler.sendMessage(msg3);
				FloatAlphaAnimation();
			}
		});
	}

	// 浮动按钮的点击事件
	OnClickListener myViewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				timer.cancel();
				mPopupWindow.setAnimationStyle(StarGameRhelper.getStyleableResIDByName(mContext,
						"popupWindowAnimation"));
				mPopupWindow.update();
				mPopupWindow.showAtLocation(mFloatDialog, Gravity.CENTER, 0, 0);

				mWindowManager.removeView(mFloatLayout);
			}
		}
	};

	// 隐藏
	OnClickListener myViewHidden = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			dismissFloatView();

		}
	};

	// 永久隐藏
	OnClickListener myViewPermanentHidden = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(JaldaNixSGLanguageManage.StarFloatPermanentHiddenMessage(mContext));
			builder.setTitle(JaldaNixSGLanguageManage.StarFloatPrompt(mContext));
			builder.setPositiveButton(JaldaNixSGLanguageManage
					.LemonGameLanguageBackSure(mContext),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PreferencesUtils.writeString(mContext, "fid", "1");
							mPopupWindow.dismiss();
							dismissFloatView();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(
					JaldaNixSGLanguageManage.LemonGameLanguageBackCancelSure(mContext),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	};

	// 查看消息
	OnClickListener myViewMessage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(mContext,
					JaldaNixSGLanguageManage.StarFloatMessageDissmiss(mContext),
					Toast.LENGTH_SHORT).show();
		}
	};

	// 个人中心
	OnClickListener myViewPersonalcenter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			JaldaNix.webPersonCenter(mContext, mServerId, mrId, new IWebPersonCenterListener() {
				@Override
				public void oncomplete(int resultCode, String msg) {
				}

			});

		}
	};

}
