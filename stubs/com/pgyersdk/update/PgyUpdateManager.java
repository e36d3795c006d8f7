// Plain stand-in for an app-update service's client, which no registry serves.
package com.pgyersdk.update;

import android.util.Log;

public class PgyUpdateManager {

    public static class Builder {

        private boolean forced, userCanRetry, deleteHistroyApk;

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            this.userCanRetry = userCanRetry;
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            this.deleteHistroyApk = deleteHistroyApk;
            return this;
        }

        /**
         * Only writes one log line and checks nothing, whereas the update library's register
         * starts a real update check.
         */
        public void register() {
            Log.i("PgyUpdateManager", "update check (forced=" + forced + ", userCanRetry=" + userCanRetry
                    + ", deleteHistroyApk=" + deleteHistroyApk + "): no newer version");
        }
    }
}
