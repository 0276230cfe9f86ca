// Stand-in for Google Play services' AppSet (play-services-appset): plain, for running the SDK under Robolectric.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSet {
    // One app set id per process, in the app scope.
    private static final AppSetIdInfo INFO = new AppSetIdInfo(UUID.randomUUID().toString(), AppSetIdInfo.SCOPE_APP);

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                // Play services completes this task later and it may fail; here it is already
                // complete and always succeeds.
                return Tasks.forResult(INFO);
            }
        };
    }
}
