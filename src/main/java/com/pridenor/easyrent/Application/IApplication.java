package com.pridenor.easyrent.Application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. It holds the login of the current staff user, the flags that tell the
 * map and order tabs to reload after an order was cancelled or force-returned, and the list of
 * open screens.
 */
public class IApplication extends Application {

    /**
     * Starts as "": it is sent with the first SMS request and compared with equals.
     */
    public String token = "";
    public String cellNumber;
    public Integer userId;
    public String username;
    public String realname;

    public boolean isCanceledByMap = false;
    public boolean isCanceledByOrder = false;
    public boolean isReturnedByMap = false;
    public boolean isReturnedByOrder = false;

    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeSingleActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered screen, so that only the screen opened next is left.
     */
    public void removeAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
