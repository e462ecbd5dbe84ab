package com.g925.other.event;

/**
 * Posted when an app was installed (isInstall) or removed; name is its label.
 */
public class InstallEvent {

    public boolean isInstall;
    public String name;

    public InstallEvent(boolean isInstall, String name) {
        this.isInstall = isInstall;
        this.name = name;
    }
}
