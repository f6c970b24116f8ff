package com.farsitel.bazaar;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bazaar store's update-check service, which the installed store app provides on
 * a device: answers the version code its creator lists for a package, -1 for a package it doesn't
 * list. Register it as a device's store would be:
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, service).
 */
public class StoreUpdateCheckService extends IUpdateCheckService.Stub {

    private final Map<String, Long> mCatalogue;

    public StoreUpdateCheckService(Map<String, Long> catalogue) {
        mCatalogue = new HashMap<String, Long>(catalogue);
    }

    @Override
    public long getVersionCode(String packageName) {
        Long code = mCatalogue.get(packageName);
        return code != null ? code : -1;
    }
}
