/*
 * Counts started activities to detect the app entering the foreground and tells the registered
 * listeners in two steps: onEnterForeground when the first activity starts, and resumeSuspended
 * when that same activity resumes. Glassbox registers one instance with the application and adds
 * each session's scheduler as a listener.
 */
package com.soltefen.mobile.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.soltefen.mobile.context.ContextListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities. When the count goes from 0 to 1 the app enters the foreground: the
 * listeners get onEnterForeground, then resumeSuspended once that activity is resumed.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so a session's scheduler can be removed from another thread while a callback
     * loop iterates the list.
     */
    public final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    public int startedActivities;
    public Activity enteringActivity;

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment means the check sees the old count, so only the start that takes it from
        // 0 to 1 fires. When one activity opens another, the new one starts before the old one
        // stops, so the count stays above 0 and no foreground event fires.
        if (startedActivities++ == 0) {
            enteringActivity = activity;
            for (ForegroundListener listener : listeners) {
                listener.onEnterForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Ties resumeSuspended to the entering activity; resumes of other activities, and later
        // resumes of this one, do nothing.
        if (activity == enteringActivity) {
            enteringActivity = null;
            for (ForegroundListener listener : listeners) {
                listener.resumeSuspended(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 because an activity started before these callbacks were registered can stop
        // without having been counted.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface ForegroundListener {

        void onEnterForeground(Object activity);

        void onContextUpdated(ContextListener contextListener);

        void resumeSuspended(Object activity);
    }

    public interface WorkListener {

        void onAgentStopped();

        void onWorkCompleted();
    }
}
