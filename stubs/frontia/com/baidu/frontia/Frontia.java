/*
 * Stand-in for Baidu Frontia's entry point (the real SDK is not served by any registry).
 * Only what the app calls: getSocialShare(). No key, account or network.
 */
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

    public static FrontiaSocialShare getSocialShare() {
        return new FrontiaSocialShare();
    }
}
