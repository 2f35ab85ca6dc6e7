// Stand-in for Audience Network's Ad (5.x API), written from the project's callers.
package com.facebook.ads;

public interface Ad {
}
