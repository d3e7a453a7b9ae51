package tv.fun.com.funnet.aws;

/**
 * State of the backup-IP table load: whether a load is running and whether one has succeeded.
 */
public class AwsIpManager {

    private static AwsIpManager instance;

    private volatile boolean loading;
    private volatile boolean loadSuccess;

    public static synchronized AwsIpManager getInstance() {
        if (instance == null) {
            instance = new AwsIpManager();
        }
        return instance;
    }

    public void setLoadSuccess() {
        loadSuccess = true;
    }

    public void stopLoading() {
        loading = false;
    }
}
