/*
 * One chosen image identified by its file path, immutable and Serializable so it can be stored in
 * an Intent or a Bundle.
 */
package com.garlelia.android.imagelib;

import java.io.Serializable;

/**
 * 选中的一张图片
 */
public class ImageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;

	public ImageBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
