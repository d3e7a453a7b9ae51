package tv.fun.appupgrade.common;

/**
 * Lets the app report the clicks made on the upgrade screen.
 */
public interface IUpgradeCallback {

    void reportSingleClick(String pos);
}
