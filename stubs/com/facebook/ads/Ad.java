// Stand-in for the Facebook Audience Network SDK (5.x): common type of its ads.
package com.facebook.ads;

public interface Ad {
}
