// Stand-in for the Facebook Audience Network SDK (5.x): a load error. Loads here never fail.
package com.facebook.ads;

public class AdError {
}
