package com.daimajia.androidanimations.library;

/**
 * Small working replacement for daimajia AndroidViewAnimations' Techniques: the effects this
 * app plays, each done with the view's own property animator.
 */
public enum Techniques {
	/** fades the view out */
	FadeOut,
	/** brings the view up from below with a bounce */
	BounceInUp
}
