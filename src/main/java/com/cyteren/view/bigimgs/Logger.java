/*
 * Contract of five method names, each overloaded to take a tag and content string, with or without
 * a Throwable, and returning an int.
 */
package com.cyteren.view.bigimgs;

public interface Logger {

    int v(String tag, String content);

    int v(String tag, String content, Throwable tr);

    int d(String tag, String content);

    int d(String tag, String content, Throwable tr);

    int i(String tag, String content);

    int i(String tag, String content, Throwable tr);

    int w(String tag, String content);

    int w(String tag, String content, Throwable tr);

    int e(String tag, String content);

    int e(String tag, String content, Throwable tr);

}
