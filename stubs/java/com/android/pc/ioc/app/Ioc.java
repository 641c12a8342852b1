/* Stand-in for the view-injection framework's Ioc entry point (the framework is not served). */
package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Once an activity that carries InjectLayer has run onCreate, inflates its layout into the
 * parent view, fills its InjectView fields by id name, binds their clicks and their pulls.
 */
public class Ioc {
	private static final Ioc IOC = new Ioc();
	private static final int PULL_DISTANCE = 50;

	public static Ioc getIoc() {
		return IOC;
	}

	public void init(Application app) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPostCreated(Activity activity, Bundle state) {
				inject(activity);
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	private void inject(Activity activity) {
		InjectLayer layer = activity.getClass().getAnnotation(InjectLayer.class);
		if (layer == null) {
			return;
		}
		View.inflate(activity, layer.value(), (ViewGroup) activity.findViewById(layer.parent()));
		for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				int id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
				View view = id == 0 ? null : activity.findViewById(id);
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view == null) {
					continue;
				}
				for (InjectBinder binder : inject.binders()) {
					for (Class<?> listener : binder.listeners()) {
						if (listener == OnClick.class) {
							bindClick(activity, view, binder.method());
						}
					}
				}
				if (inject.pull() || inject.down()) {
					bindPull(activity, (AbsListView) view, inject.pull(), inject.down());
				}
			}
		}
	}

	private void bindClick(final Activity activity, View view, String name) {
		final Method method;
		try {
			method = activity.getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call(method, activity, v);
			}
		});
	}

	private void bindPull(final Activity activity, final AbsListView list, final boolean pull, final boolean down) {
		Method found = null;
		for (Class<?> c = activity.getClass(); found == null && c != Activity.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(InjectPullRefresh.class)) {
					found = m;
				}
			}
		}
		if (found == null) {
			return;
		}
		final Method refresh = found;
		refresh.setAccessible(true);
		list.setOnTouchListener(new View.OnTouchListener() {
			private float downY;

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					float moved = event.getY() - downY;
					boolean atTop = list.getChildCount() == 0
							|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
					boolean atEnd = list.getLastVisiblePosition() >= list.getCount() - 1;
					if (pull && moved > PULL_DISTANCE && atTop && PullToRefreshManager.getInstance().start(true)) {
						call(refresh, activity, 2);
					} else if (down && moved < -PULL_DISTANCE && atEnd
							&& PullToRefreshManager.getInstance().start(false)) {
						call(refresh, activity, 1);
					}
				}
				return false;
			}
		});
	}

	private static void call(Method method, Object target, Object arg) {
		try {
			method.invoke(target, arg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
