/*
 * Stand-in for the Umeng push SDK 2.x message entity. The real SDK fills it from the JSON a push
 * carries; here a test or run builds one itself and hands it to the notification click handler.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    /** The "custom" field of the push payload. */
    public String custom;

    /** The payload's extra key/value pairs. */
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage() {
    }
}
