// Stand-in for the AdMob SDK's Ad: a plain type that lets the app's ad row run without the ad service.
package com.google.ads;

public interface Ad {
}
