/*
 * Maps the server's JSON onto BaseUpgradeInfo. Each accessor reads from the nested result and
 * falls back to null, 0 or false when result is missing, so callers need not null-check it.
 */
package tv.fun.appupgrade.common;

import tv.fun.appupgrade.base.BaseUpgradeInfo;

/**
 * The upgrade server's answer: retCode 200 carries the package in result.
 */
public class UpgradeInfo extends BaseUpgradeInfo {

    public int retCode;
    public Result result;

    public static class Result {
        public String apkUrl;
        public String channel;
        public String name;
        public String pkgName;
        public long pkgSize;
        public int verCode;
        public String verName;
        public String md5;
        public boolean force;
    }

    @Override
    public boolean hasUpgrade() {
        // A result with any other retCode still counts as no upgrade. For example, retCode 404
        // with a result returns false here, while versionCode still reports result.verCode.
        return retCode == 200 && result != null;
    }

    @Override
    public int versionCode() {
        return result == null ? 0 : result.verCode;
    }

    @Override
    public String versionName() {
        return result == null ? null : result.verName;
    }

    @Override
    public String downloadUrl() {
        return result == null ? null : result.apkUrl;
    }

    @Override
    public long fileSize() {
        return result == null ? 0 : result.pkgSize;
    }

    @Override
    public String fileMd5() {
        return result == null ? null : result.md5;
    }

    @Override
    public boolean isForceUpgrade() {
        return result != null && result.force;
    }
}
