// Stand-in for the ad SDK: only what the app calls.
package com.facebook.ads;

public interface Ad {
}
