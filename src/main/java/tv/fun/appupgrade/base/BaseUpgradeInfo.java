package tv.fun.appupgrade.base;

/**
 * What the upgrade core needs to know about a package it may download.
 */
public abstract class BaseUpgradeInfo {

    public abstract boolean hasUpgrade();

    public abstract int versionCode();

    public abstract String versionName();

    public abstract String downloadUrl();

    public abstract long fileSize();

    public abstract String fileMd5();

    public abstract boolean isForceUpgrade();
}
