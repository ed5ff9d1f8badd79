package com.tencent.component.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.component.annotation.Public;
import com.tencent.component.app.common.SafeIntent;
import com.tencent.component.app.util.MTAHelper;
import com.tencent.component.utils.handler.BaseHandler;

import dalvik.system.Zygote;

/**
 * Base for activities: gives main-thread posting helpers and wraps the launch intent.
 */
@Public
public class BaseActivity extends Activity implements IBaseActivity
{
	private Thread mMainThread;
	private BaseHandler mMainHandler;

	@Override
	@Public
	public final void postToUiThread(Runnable run)
	{
		// Runs the task on the main looper even when called from a worker thread.
		mMainHandler.post(run);
	}

	public final void postToUiThreadAtFrontOfQueue(Runnable run)
	{
		mMainHandler.postAtFrontOfQueue(run);
	}

	@Override
	@Public
	public final void postToUiThreadDelayed(Runnable run, long delayMills)
	{
		mMainHandler.postDelayed(run, delayMills);
	}

	@Override
	@Public
	public final boolean isMainThread()
	{
		// Compares against the main looper's thread, fixed when the activity was built.
		return mMainThread == Thread.currentThread();
	}

	@Override
	public void onBackPressed()
	{
		// Always finishes this activity, whatever the default back handling would do.
		finish();
	}

	@Override
	public Intent getIntent()
	{
		// A new wrapper is built on every call, so changes made to the returned intent are not
		// kept by later calls.
		return new SafeIntent(super.getIntent());
	}

	public BaseActivity()
	{
		Zygote.class.getName();
		// Cached once in the constructor so isMainThread needs no looper lookup on each call.
		mMainThread = Looper.getMainLooper().getThread();
		mMainHandler = new BaseHandler(Looper.getMainLooper());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called after super.onResume so the statistics helper sees the resumed activity.
		MTAHelper.getInstance(getApplicationContext()).onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MTAHelper.getInstance(getApplicationContext()).onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
