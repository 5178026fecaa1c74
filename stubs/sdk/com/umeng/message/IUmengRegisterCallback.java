/*
 * Stand-in for the Umeng push SDK 2.x register callback. The real SDK calls it when Umeng's push
 * cloud has issued the device token; here PushAgent calls it on the main looper with the locally
 * made token.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
