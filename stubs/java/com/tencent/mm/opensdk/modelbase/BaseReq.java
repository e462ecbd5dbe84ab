/*
 * Stand-in for the WeChat open SDK, written for this project from the calls the app makes.
 * The billing service is not rebuilt.
 */
package com.tencent.mm.opensdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
