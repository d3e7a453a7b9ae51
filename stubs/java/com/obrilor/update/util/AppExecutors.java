// Stand-in for the usage-report SDK's background executor (a vendor SDK no registry serves).
package com.obrilor.update.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    public final Executor executor = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() {
        return INSTANCE;
    }
}
