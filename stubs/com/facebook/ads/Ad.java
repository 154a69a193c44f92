// Stand-in for the Facebook Audience Network SDK's Ad type.
package com.facebook.ads;

public interface Ad {
}
