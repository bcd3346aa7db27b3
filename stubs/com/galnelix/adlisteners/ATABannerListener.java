// Stand-in for the ad SDK's listener type, which the game implements; the wrapper calls none of its members.
package com.galnelix.adlisteners;

public interface ATABannerListener {
}
