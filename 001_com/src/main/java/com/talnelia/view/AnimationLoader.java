/*
 * Loads the reader bars' two animations from resources anew on each call: a push up into view and
 * a push down out of view.
 */
package com.talnelia.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavetor.talnelia.R;

/** The animations of the reader's bars. */
public class AnimationLoader {
	public Animation getUpInAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.menu_push_up_in);
	}

	public Animation getDownOutAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.menu_push_down_out);
	}
}
