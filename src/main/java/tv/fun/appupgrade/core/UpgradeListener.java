/*
 * Callbacks for an upgrade check: start, then the final state, message and upgrade info.
 */
package tv.fun.appupgrade.core;

import tv.fun.appupgrade.base.BaseUpgradeInfo;

public interface UpgradeListener {

    void onStart();
    void onFinish(int state, String msg, BaseUpgradeInfo upgradeInfo);
}
