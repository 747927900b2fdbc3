/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase): a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Names the request, so that its answer can be matched to it. */
    public String transaction;
}
