/*
 * A LinearLayout panel that reads an animation duration from its styled attributes and loads a
 * fade animation when it is built, with the open flag starting false.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	
	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;
	
	/**
	 * The listener is given this panel so it can act on it when the animation fires.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		if (a != null) {
			// Index 0 is the first attribute in R.styleable.SlidingPanel; 300 ms is used when the
			// attribute is not set.
			animationDuration = a.getInt(0, 300);
		}
		a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String message = "SlidingPanel construct isOpen: " + open;
	}
}
