// Stand-in for the Facebook Audience Network SDK, which no registry serves: an ad as its listener receives it.
package com.facebook.ads;

public interface Ad {
}
