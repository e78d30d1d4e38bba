// Stand-in for the AdBuddiz SDK's errors: the one the stand-in AdBuddiz can give.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
	NO_AD_CACHED
}
