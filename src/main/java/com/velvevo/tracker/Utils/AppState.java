/*
 * Process-wide static fields holding login status, token, user info, an app type value and cookie
 * lists keyed by host.
 */
package com.velvevo.tracker.Utils;

import com.velvevo.tracker.Repo.Repo_user_info;

import okhttp3.Cookie;

import java.util.HashMap;
import java.util.List;

public class AppState {
    public static boolean loggedIn = false;
    public static String token = null;
    public static Repo_user_info userInfo;
    public static int appType = 0;
    public static HashMap<String, List<Cookie>> cookiesByHost = new HashMap<>();
}
