/*
 * Supplies an activity base whose posting helpers queue work on the main looper and whose
 * isMainThread compares the current thread with that looper's thread. Every lifecycle, user,
 * result and content callback first runs the framework's own handling. It then forwards the event
 * to the matching dispatch method of the application, when that is a BaseApplication, which passes
 * it on to its listeners. Resume and pause are also reported to MTAHelper's instance for the
 * application context, between the framework call and the dispatch.
 */
package com.tencent.component.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.component.annotation.Public;
import com.tencent.component.app.common.SafeIntent;
import com.tencent.component.app.util.MTAHelper;
import com.tencent.component.utils.handler.BaseHandler;

import dalvik.system.Zygote;

/**
 * Base for activities: gives main-thread posting helpers, wraps the launch intent and reports its
 * events to the application when that is a BaseApplication.
 */
@Public
public class BaseActivity extends Activity implements IBaseActivity
{
	/**
	 * Set once in the constructor to the main looper's thread and compared by identity in
	 * isMainThread.
	 */
	private Thread mMainThread;
	/**
	 * Bound to the main looper, so a runnable posted from any thread runs on the main thread.
	 */
	private BaseHandler mMainHandler;

	@Override
	@Public
	public final void postToUiThread(Runnable run)
	{
		mMainHandler.post(run);
	}

	public final void postToUiThreadAtFrontOfQueue(Runnable run)
	{
		// Jumps ahead of messages already queued, so the runnable runs before work posted earlier
		// with postToUiThread.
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
		return mMainThread == Thread.currentThread();
	}

	@Override
	public void onBackPressed()
	{
		// Always finishes the activity instead of deferring to the framework's default back
		// handling.
		finish();
	}

	@Override
	public Intent getIntent()
	{
		// Builds a new SafeIntent around the framework intent on every call, so two calls return
		// distinct objects.
		return new SafeIntent(super.getIntent());
	}

	public BaseActivity()
	{
		Zygote.class.getName();
		// Filled in the constructor, before onCreate, so the posting helpers work as soon as the
		// instance exists.
		mMainThread = Looper.getMainLooper().getThread();
		mMainHandler = new BaseHandler(Looper.getMainLooper());
	}

	/**
	 * The application that receives this activity's events, or null when it is not a
	 * BaseApplication.
	 */
	private BaseApplication getBaseApplication()
	{
		Application application = getApplication();
		return application instanceof BaseApplication ? (BaseApplication) application : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The framework step runs before dispatch, so listeners see an activity the framework has
		// already set up.
		super.onCreate(savedInstanceState);
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityCreatedInner(this, savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MTAHelper is reported after the framework resume and before listeners are told.
		MTAHelper.getInstance(getApplicationContext()).onResume(this);
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityResumedInner(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MTAHelper.getInstance(getApplicationContext()).onPause(this);
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityPausedInner(this);
	}

	@Override
	protected void onStop()
	{
		// Stop dispatch lowers the application's visible-activity count, which decides when the
		// application enters the background.
		super.onStop();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityStoppedInner(this);
	}

	@Override
	protected void onStart()
	{
		// Start dispatch raises the application's visible-activity count; the first visible
		// activity triggers the foreground event.
		super.onStart();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityStartedInner(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivitySaveInstanceStateInner(this, outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityDestroyedInner(this);
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityUserInteractionInner(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityUserLeaveHintInner(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityResultInner(this, requestCode, resultCode, data);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		BaseApplication application = getBaseApplication();
		if (application != null)
			application.dispatchActivityContentChangedInner(this);
	}
}
