/*
 * Adds nothing to VideoView: each of its three constructors passes its arguments unchanged to the
 * matching VideoView constructor, so the view behaves as a plain VideoView.
 */
package tv.planet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player's video view, declared in the player's layout.
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
