/*
 * Robolectric tests for the floating person-centre button: each test drops the singleton, starts
 * the SDK and then drives the button through window-manager and popup shadows. createFloatView
 * places the button and adds its layout to the activity's window. A tap swaps that layout for a
 * popup menu whose items toast, open the person-centre page or hide the button. Touch events sent
 * straight to the button view check dragging, edge snapping and the 35 px outer band where moves
 * are ignored. Every check reads the shared fw object and the layout params of its mFloatLayout.
 */
package com.jaldanix.android.webview.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.stargamelogin.util.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatWindowTest extends SdkTest {
	private JaldaNixFloatWindow fw;
	private int width, height, top;

	@Before
	public void freshWindow() throws Exception {
		// The singleton is cleared through reflection before initSdk, so each test builds a new
		// button; otherwise a layout or hidden state left by an earlier test would carry over.
		Field instance = JaldaNixFloatWindow.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		initSdk();
		fw = JaldaNixFloatWindow.getInstance();
		width = activity.getResources().getDisplayMetrics().widthPixels;
		height = activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Lists the views that the shadowed window manager of the activity currently holds, which is
	 * how the tests see whether the button is on screen.
	 */
	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
	}

	private WindowManager.LayoutParams place() {
		return (WindowManager.LayoutParams) fw.mFloatLayout.getLayoutParams();
	}

	/**
	 * Reads the popup the application shadow saw last; it is null while no menu has been opened in
	 * the test.
	 */
	private static PopupWindow latestMenu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * A plain click on the button must leave a showing popup; the menu is returned so callers can
	 * keep checking it.
	 */
	private PopupWindow tapToMenu() {
		fw.mFloatView.performClick();
		PopupWindow menu = latestMenu();
		assertTrue(menu.isShowing());
		return menu;
	}

	/**
	 * Looks up the menu item by resource name in fw.mFloatDialog, clicks it and lets queued work
	 * run before the caller asserts.
	 */
	private void menuItem(String id) {
		fw.mFloatDialog.findViewById(StarGameRhelper.getIdResIDByName(activity, id)).performClick();
		idle();
	}

	@Test
	public void buttonSitsWhereItsIdSaysAndItsMenuOpensThePersonCenter() {
		// The user id is static, so the finally block clears it again for the tests that follow.
		JaldaNix.LOGIN_AUTH_USERID = "u5";
		try {
			fw.createFloatView(activity, "s1", "r9", 5);
			assertTrue(windowViews().contains(fw.mFloatLayout));
			// With 5 as the last argument the button starts at x = width and y = height / 2; with
			// 2 (see the third test) it starts at x = 0.
			assertEquals(width, place().x);
			assertEquals(height / 2, place().y);
			assertEquals(Gravity.TOP | Gravity.LEFT, place().gravity);

			View layout = fw.mFloatLayout;
			tapToMenu();
			// Once the menu opens, the button layout is no longer in the window, so the old
			// reference is kept to check it stays gone.
			assertFalse(windowViews().contains(layout));
			menuItem("button_float_message");
			assertEquals("No new messages.", ShadowToast.getTextOfLatestToast());
			menuItem("button_float_personalcenter");
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(JaldaNixWebviewPersonCenter.class.getName(), page.getComponent().getClassName());
			// The page URL must carry the user id set above together with the server and role ids
			// passed to createFloatView.
			Uri url = Uri.parse(page.getStringExtra("personcenter_url"));
			assertEquals("u5", url.getQueryParameter("uid"));
			assertEquals("s1", url.getQueryParameter("server_id"));
			assertEquals("r9", url.getQueryParameter("role_id"));

			menuItem("button_float_hidden");
			assertFalse(latestMenu().isShowing());
			assertFalse(windowViews().contains(layout));
		} finally {
			JaldaNix.LOGIN_AUTH_USERID = "";
		}
	}

	@Test
	public void aSecondActivityGetsTheButtonInItsOwnWindow() {
		fw.createFloatView(activity, "s1", "r9", 2);
		// A second fully set-up activity; the button created for it must take that activity's
		// window token and not the first one's.
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		fw.createFloatView(second, "s1", "r9", 2);
		assertNotNull(place().token);
		assertEquals(second.getWindow().getAttributes().token, place().token);
	}

	@Test
	public void hiddenForGoodTheButtonStaysAwayAndLaterCallsOnlyToast() {
		fw.createFloatView(activity, "s1", "r9", 2);
		assertEquals(0, place().x);
		assertEquals(height / 2, place().y);
		View layout = fw.mFloatLayout;
		tapToMenu();
		menuItem("button_float_permanenthidden");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the permanent hide stores "1" under the "fid" preference, and that stored
		// flag is what later createFloatView calls find.
		assertEquals("1", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "fid", ""));
		assertFalse(latestMenu().isShowing());
		assertFalse(windowViews().contains(layout));

		// With the flag stored, createFloatView only shows a toast and adds no layout.
		fw.createFloatView(activity, "s1", "r9", 2);
		assertEquals("The floating button is hidden.", ShadowToast.getTextOfLatestToast());
		assertFalse(windowViews().contains(fw.mFloatLayout));
	}

	private void touch(int action, float x, float y) {
		// Down time 0 and meta state 0; y is shifted by the top of the visible display frame that
		// grab() records, so the y values given here are measured from that frame.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y + top, 0);
		fw.mFloatView.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** Puts the button in the middle and presses it 10 px from its corner. */
	private void grab() {
		fw.createFloatView(activity, "s1", "r9", 2);
		Rect frame = new Rect();
		fw.mFloatView.getWindowVisibleDisplayFrame(frame);
		// Kept in the field so that every later touch() call adds the same offset.
		top = frame.top;
		touch(MotionEvent.ACTION_DOWN, 10, 10);
	}

	/**
	 * Checks both the background resource and the size; each side must be half of the pixel size
	 * of the named dimension.
	 */
	private void assertLook(String drawable, String widthDimen, String heightDimen) {
		assertEquals(StarGameRhelper.getDrawableResIDByName(activity, drawable),
				shadowOf(fw.mFloatView.getBackground()).getCreatedFromResId());
		assertEquals(dimen(widthDimen) / 2, fw.mFloatView.getLayoutParams().width);
		assertEquals(dimen(heightDimen) / 2, fw.mFloatView.getLayoutParams().height);
	}

	private int dimen(String name) {
		return activity.getResources().getDimensionPixelSize(StarGameRhelper.getDimenResIDByName(activity, name));
	}

	@Test
	public void dragInTheMiddleMovesTheButtonAndATapAfterwardsOpensTheMenu() {
		grab();
		// The press was 10 px from the corner, so moving to (200, 150) puts the button at (190,
		// 140).
		touch(MotionEvent.ACTION_MOVE, 200, 150);
		assertEquals(190, place().x);
		assertEquals(140, place().y);
		assertLook("sg_btn_dot_personal", "floatViewHandleView", "floatViewHandleView");
		touch(MotionEvent.ACTION_UP, 200, 150);
		assertTrue(windowViews().contains(fw.mFloatLayout));
		// Ending a real drag must not open the menu, so no popup exists yet.
		assertEquals(null, latestMenu());

		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// A release only 5 px from the press still counts as a tap and opens the menu.
		touch(MotionEvent.ACTION_UP, 15, 10);
		assertTrue(latestMenu().isShowing());
	}

	@Test
	public void movesInTheOuter35PxAreIgnored() {
		grab();
		touch(MotionEvent.ACTION_MOVE, 200, 150);
		// x = 35 and x = width - 35 are inside the ignored band, so x stays at 190 from the first
		// move.
		touch(MotionEvent.ACTION_MOVE, 35, 150);
		touch(MotionEvent.ACTION_MOVE, width - 35, 150);
		assertEquals(190, place().x);
		assertLook("sg_btn_dot_personal", "floatViewHandleView", "floatViewHandleView");
	}

	@Test
	public void nearTheLeftOrRightEdgeTheButtonSnapsNarrowsAndIsDroppedThere() {
		grab();
		touch(MotionEvent.ACTION_MOVE, 38, 150);
		// At x = 38 the button snaps to -10 instead of following the pointer, and its width
		// changes to the "_change" dimension.
		assertEquals(-10, place().x);
		assertEquals(140, place().y);
		assertLook("com_lemongame_float_change_right", "floatViewHandleView_change", "floatViewHandleView");
		touch(MotionEvent.ACTION_MOVE, width - 38, 150);
		assertEquals(width - 10, place().x);
		assertLook("com_lemongame_float_change_left", "floatViewHandleView_change", "floatViewHandleView");
		View layout = fw.mFloatLayout;
		touch(MotionEvent.ACTION_UP, width - 38, 150);
		// Letting go while snapped to an edge removes the layout from the window.
		assertFalse(windowViews().contains(layout));

		// grab() creates the button again; a 5 px tap on it must open the menu.
		grab();
		touch(MotionEvent.ACTION_UP, 15, 10);
		assertTrue("a tap on the shown-again button opens the menu", latestMenu().isShowing());
	}

	@Test
	public void nearTheTopOrBottomTheButtonSnapsAndFlattensButTheMiddleRestoresIt() {
		grab();
		// At (38, 20) the left-edge snap sets x to -10.
		touch(MotionEvent.ACTION_MOVE, 38, 20);
		assertEquals(-10, place().x);
		// Back at x = 200 the top snap still holds y at -10 while x follows the pointer to 190,
		// and the height becomes the "_change" dimension.
		touch(MotionEvent.ACTION_MOVE, 200, 20);
		assertEquals(190, place().x);
		assertEquals(-10, place().y);
		assertLook("com_lemongame_float_change_bottom", "floatViewHandleView", "floatViewHandleView_change");
		touch(MotionEvent.ACTION_MOVE, 200, height - 20);
		assertEquals(height - 10, place().y);
		assertLook("com_lemongame_float_change_top", "floatViewHandleView", "floatViewHandleView_change");
		touch(MotionEvent.ACTION_MOVE, 200, 150);
		// Moving back to the middle returns the normal background and size.
		assertLook("sg_btn_dot_personal", "floatViewHandleView", "floatViewHandleView");
		touch(MotionEvent.ACTION_UP, 200, 150);
		assertTrue(windowViews().contains(fw.mFloatLayout));
	}
}
