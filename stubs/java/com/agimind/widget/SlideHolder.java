/*
 * Stand-in for the SlideHolder widget library, which no package registry serves: a layout whose
 * first child is a menu that toggle() opens and closes over the second child, the content.
 * setAlwaysOpened(true) keeps the menu open beside the content. Only what the app calls is here.
 */
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {
	private View menu;
	private boolean alwaysOpened;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menu = getChildAt(0);
		// Drawn after the content, so an open menu lies over it.
		bringChildToFront(menu);
		menu.setVisibility(View.GONE);
	}

	/** Opens a closed menu and closes an open one; an always opened menu stays open. */
	public void toggle() {
		if (!alwaysOpened) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/** An always opened menu stands beside the content instead of over it. */
	public void setAlwaysOpened(boolean alwaysOpened) {
		this.alwaysOpened = alwaysOpened;
		menu.setVisibility(alwaysOpened ? View.VISIBLE : View.GONE);
		View content = getChildAt(0);
		((LayoutParams) content.getLayoutParams()).leftMargin = alwaysOpened ? menu.getLayoutParams().width : 0;
		content.requestLayout();
	}
}
