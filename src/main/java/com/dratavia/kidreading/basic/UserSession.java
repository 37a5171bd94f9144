/*
 * Holds the signed-in user and the page's web version in one process-wide instance and exposes
 * static getters over them. Both fields are volatile, so a value set on one thread is seen by
 * readers on another. Each static user getter reads the field once into a local, so a concurrent
 * setUser cannot swap it between the null check and the read. With no user, they return an empty
 * uid and 0 for each number. The uuid and session id come from other components, not from this
 * instance.
 */
package com.dratavia.kidreading.basic;

import com.dratavia.kidreading.basic.utils.TraceUtilsKt;
import com.dratavia.kidreading.pingback.PingbackClient;

/**
 * The signed-in user of the whole app (null while nobody is signed in) and the page's web version,
 * both filled by the page.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    private volatile User user;
    private volatile String webVersion;

    public static UserSession getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // Passing null signs the user out; the static getters then return their defaults.
        this.user = user;
    }

    public void setWebVersion(String webVersion) {
        this.webVersion = webVersion;
    }

    public static String getUuid() {
        return TraceUtilsKt.getUuid();
    }

    public static String getSid() {
        return PingbackClient.PingbackTracker.getInstance().getSessionId();
    }

    public static String getUid() {
        User user = instance.user;
        return user == null ? "" : user.getUid();
    }

    public static int getVip() {
        User user = instance.user;
        return user == null ? 0 : user.getVip();
    }

    public static int getRegDays() {
        User user = instance.user;
        return user == null ? 0 : user.getRegDays();
    }

    public static int getUserType() {
        User user = instance.user;
        return user == null ? 0 : user.getUserType();
    }

    public static String getWebVersion() {
        return instance.webVersion;
    }

    public static class User {
        private final String uid;
        private final int vip;
        private final int regDays;
        private final int userType;

        public User(String uid, int vip, int regDays, int userType) {
            this.uid = uid;
            this.vip = vip;
            this.regDays = regDays;
            this.userType = userType;
        }

        public String getUid() {
            return uid;
        }

        public int getVip() {
            return vip;
        }

        public int getRegDays() {
            return regDays;
        }

        public int getUserType() {
            return userType;
        }
    }
}
