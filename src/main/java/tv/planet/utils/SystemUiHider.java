package tv.planet.utils;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI (status and navigation bars) through the anchor view's system UI
 * visibility, and tells the listener each time the visibility changes.
 */
public class SystemUiHider {
	/** Flag bits of getInstance: 0x2 hides the status bar, 0x4 (with 0x2) the navigation bar too. */
	private static final int FLAG_FULLSCREEN = 0x2;
	/**
	 * This value includes the fullscreen bit, so hide() checks it with == rather than != 0. Flags
	 * of 0x4 alone hide neither bar.
	 */
	public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	private final Activity activity;
	private final View anchorView;
	private final int flags;
	private boolean visible = true;
	private OnVisibilityChangeListener onVisibilityChangeListener;

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.flags = flags;
	}

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	/** Starts with the system UI shown. */
	public void setup() {
		// The state is reset here without calling the listener.
		anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		visible = true;
	}

	public void hide() {
		// Low profile is always set, so even flags of 0 dim the bars when hiding.
		int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
			hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		anchorView.setSystemUiVisibility(hideFlags);
		changeVisibility(false);
	}

	/**
	 * Only toggle reaches this method, so callers bring the bars back by toggling.
	 */
	private void show() {
		anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		changeVisibility(true);
	}

	public void toggle() {
		if (visible) {
			hide();
		} else {
			show();
		}
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		onVisibilityChangeListener = listener;
	}

	private void changeVisibility(boolean visible) {
		this.visible = visible;
		// The state is recorded even when the listener is skipped because the activity is
		// finishing, so the next toggle still picks the right branch.
		if (onVisibilityChangeListener != null && !activity.isFinishing()) {
			onVisibilityChangeListener.onVisibilityChange(visible);
		}
	}
}
