/*
 * Starts app screens either from a ready Intent or from a class name resolved inside the app's
 * package. Both activity paths call ActivityTracker.prepareLaunch before ActivityTracker.launch
 * with a LaunchRequest. A named class that is not an Activity is instead instantiated, and each
 * declared method named runIntent is invoked with the activity.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity activity, Intent launchIntent) {
        ActivityTracker.prepareLaunch();
        ActivityTracker.launch(activity, new LaunchRequest(activity, launchIntent));
    }

    public static void launchActivityByName(Activity activity, String activityClass, String activityName) {
        // The class name is relative to the package name, so "Main" under package "a.b" resolves
        // to "a.b.Main".
        String className = activity.getPackageName() + "." + activityClass;
        try {
            Class<?> cls = Class.forName(className);
            Object newInstance;
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(activity, cls);
                intent.addFlags(67108864);
                ActivityTracker.prepareLaunch();
                ActivityTracker.launch(activity, new LaunchRequest(activity, intent));
                return;
            }
            // Not an activity: instantiate it and call its runIntent methods
            newInstance = cls.newInstance();
            // getDeclaredMethods lists only this class's own methods, so a runIntent inherited
            // from a superclass is not invoked; an exception thrown inside one runIntent is caught
            // per call, so later matches still run.
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        method.invoke(newInstance, activity);
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + className + "' for '" + activityName + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}
