package cn.com.pelrara.securities.model.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.ui.activities.LoginActivity;

/**
 * 捕获系统异常类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CatchException";//自定义标签
	Application application;
	//系统默认的异常处理
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Saves whatever default handler is installed at construction time. It is used only when
	 * handleException returns false.
	 */
	public CrashHandler(Application app) {
		this.application = app;
		
		//获取系统默认
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/*
	 * 实现处理异常 (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang
	 * .Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// application must be a SecurityApplication or this cast throws inside the crash handler.
		// The report is sent asynchronously, before the app is shut down, and only for a logged-in
		// user (reportBug needs the user and the report its token).
		if (((SecurityApplication)application).mCurrentLoginUser != null)
		BugReportUtil.reportBug(application, "App退出异常", "CrashException ="+ex.toString(), ((SecurityApplication)application).mCurrentLoginUser);
		//自己处理异常
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果没有处理 交给系统返回错误代码 同时记录异常代码
			Log.e("Exception", "Exception Message: " + ex.getMessage());
			mDefaultHandler.uncaughtException(thread, ex);
		} else {// 重新启动,返回登陆页
			Log.e("Exception", "try to restart app");
			try {
				// The one-second pause gives the toast thread time to show its message before the
				// activities are finished.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				Log.e(TAG, "error : ", e1);
			}
			Intent intent = new Intent(application.getApplicationContext(),
					LoginActivity.class);
			// 为登陆页设置重启用的PendingIntent
			PendingIntent restartIntent = PendingIntent.getActivity(application
					.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			// An RTC alarm one second ahead opens LoginActivity once (FLAG_ONE_SHOT) after the app
			// exits.
			AlarmManager mgr = (android.app.AlarmManager) application
					.getSystemService(Context.ALARM_SERVICE);
			// 1秒钟后重启应用
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent);
			// 退出程序
			SecurityApplication app = (SecurityApplication) application;
			app.finishActivity();
		}
	}

	/**
	 * 处理异常
	 * 
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex) {
		// Returns false only for a null throwable. Any real crash takes the restart branch and
		// never reaches mDefaultHandler.
		if (ex == null)
			return false;

		// 使用Toast来显示异常信息
		new Thread() {

			// A Toast needs a Looper, so this thread prepares its own. loop() does not return,
			// which keeps the thread alive until the process ends.
			@Override
			public void run() {
				// Toast 显示需要出现在一个线程的消息队列中
				Looper.prepare();

				ToastUtil.showText(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT);

				Looper.loop();
			}

		}.start();
		return true;
	}
}
