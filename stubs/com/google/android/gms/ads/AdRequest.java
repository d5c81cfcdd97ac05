// Stand-in for Google Mobile Ads' AdRequest (the ad network is not rebuilt): it keeps what the game puts
// into a request and tells it in toString() for the network's log.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder setters fill one request, which toString() lists for logging.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> keywords = new ArrayList<>();
    private final List<String> testDevices = new ArrayList<>();
    private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();
    private boolean designedForFamilies;
    private boolean childDirectedTreatment;

    @Override
    public String toString() {
        return "keywords=" + keywords + " testDevices=" + testDevices + " extras=" + networkExtras
                + " designedForFamilies=" + designedForFamilies + " childDirectedTreatment=" + childDirectedTreatment;
    }

    public static final class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            request.testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass.getSimpleName(), extras);
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            request.designedForFamilies = designedForFamilies;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirectedTreatment) {
            request.childDirectedTreatment = childDirectedTreatment;
            return this;
        }

        /**
         * Returns the builder's own request in this stub, so later builder calls still change it,
         * unlike Google Mobile Ads, which builds a new one.
         */
        public AdRequest build() {
            return request;
        }
    }
}
