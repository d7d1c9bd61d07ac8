// Stand-in for Mobile Ads' request configuration (com.google.android.gms.ads.RequestConfiguration): the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class n {
    final List<String> testDeviceIds;

    private n(List<String> testDeviceIds) {
        this.testDeviceIds = Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
    }

    // Builder.
    public static final class a_2 {
        private final List<String> testDeviceIds = new ArrayList<>();

        // Sets the test device ids.
        public a_2 a(List<String> testDeviceIds) {
            this.testDeviceIds.clear();
            if (testDeviceIds != null) {
                this.testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }

        // Build.
        public n a() {
            return new n(testDeviceIds);
        }
    }
}
