/*
 * Holds a lazily created process-wide instance that stores the Application passed to init;
 * getInstance builds it once under the class lock.
 */
package cn.renveto.lib.auth;

import android.app.Application;

public class AuthManager {

    private static AuthManager instance;

    private Application application;

    public static AuthManager getInstance() {

        if (null != instance) {
            return instance;
        }

        synchronized (AuthManager.class) {
            if (null == instance) {
                instance = new AuthManager();
            }
        }
        return instance;
    }

    private AuthManager() {

    }

    public void init(Application application) {

        this.application = application;
    }
}
