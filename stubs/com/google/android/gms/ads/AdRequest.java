// Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which is not available
// here: a request carries nothing, since there is no ad server to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
