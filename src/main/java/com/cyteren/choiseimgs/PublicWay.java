/*
 * Static values shared across the app: a number starting at 5 and one shared list of activities.
 */
package com.cyteren.choiseimgs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：PublicWay
 * 描  述：公共参数类
 */
public class PublicWay {
    public static int num = 5;
    public static List<Activity> activityList = new ArrayList<Activity>();
}
