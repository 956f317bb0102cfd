package com.cyteren.choiseimgs;

import android.annotation.TargetApi;
import android.view.View;

/*
 * API 16 及以上才可用的视图方法
 */
@TargetApi(16)
public class SDK16 {
    /**
     *
     * 描述：在下一动画帧执行 r
     *
     * @param view  目标视图
     * @param r        要执行的任务
     */
    public static void postOnAnimation(View view, Runnable r) {
        // Callers must check the API level first. @TargetApi only quiets lint, and on devices
        // below 16 this call throws NoSuchMethodError.
        view.postOnAnimation(r);
    }
}
