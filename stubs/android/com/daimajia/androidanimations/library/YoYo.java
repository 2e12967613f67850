package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.BounceInterpolator;

/**
 * Small working replacement for daimajia AndroidViewAnimations' YoYo (the served library needs
 * support-compat, which the registry here does not serve): YoYo.with(technique).duration(ms)
 * .playOn(view) plays the effect on the view.
 */
public class YoYo {

	public static AnimationComposer with(Techniques technique) {
		return new AnimationComposer(technique);
	}

	public static class AnimationComposer {
		private final Techniques technique;
		private long duration = 1000;

		AnimationComposer(Techniques technique) {
			this.technique = technique;
		}

		public AnimationComposer duration(long duration) {
			this.duration = duration;
			return this;
		}

		public YoYoString playOn(View target) {
			ViewPropertyAnimator animator = target.animate().setDuration(duration);
			if (technique == Techniques.FadeOut) {
				target.setAlpha(1f);
				animator.alpha(0f);
			} else {
				target.setTranslationY(target.getHeight() + 100);
				animator.translationY(0f).setInterpolator(new BounceInterpolator());
			}
			animator.start();
			return new YoYoString(animator);
		}
	}

	/** The effect that plays. */
	public static class YoYoString {
		private final ViewPropertyAnimator animator;

		YoYoString(ViewPropertyAnimator animator) {
			this.animator = animator;
		}

		public void stop(boolean reset) {
			animator.cancel();
		}
	}
}
