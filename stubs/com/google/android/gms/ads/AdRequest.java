// Stand-in for the ads library's AdRequest: an empty request, as no ad is ever served here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
