/*
 * Stand-in for the analytics SDK's profile types: the one the library uses.
 */
package com.tendcloud.tenddata;

public enum TalkingDataProfileType {
    ANONYMOUS
}
