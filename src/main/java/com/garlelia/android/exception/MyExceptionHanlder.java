package com.garlelia.android.exception;

import android.content.Context;

import com.garlelia.android.appwidget.Constants;
import com.garlelia.android.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理：把异常记录到 SD 卡的 crash.log，再交给系统默认的处理
 */
public class MyExceptionHanlder implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public MyExceptionHanlder(Context context) {
		// Captures whatever default handler is set at construction, so create this before
		// installing it as the default.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		if (FileUtil.isExternalStorageWritable()) {
			try {
				FileUtil.writeTextFile(new File(Constants.SDPATH + "crash.log"), trace.toString());
			} catch (IOException e) {
				System.err.println("crash.log: " + e.getMessage());
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
