/*
 * Stand-in for the analytics SDK's user profile: it keeps what is set, for TalkingDataSDK's log.
 */
package com.tendcloud.tenddata;

public final class TalkingDataProfile {
    private TalkingDataProfileType type;
    private Object property1;

    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }

    public void setType(TalkingDataProfileType type) {
        this.type = type;
    }

    public void setProperty1(Object property1) {
        this.property1 = property1;
    }

    @Override
    public String toString() {
        return "profile type=" + type + " property1=" + property1;
    }
}
