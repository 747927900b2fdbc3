/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg): a message to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: text, an image, ... */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String description;
    public byte[] thumbData;
}
