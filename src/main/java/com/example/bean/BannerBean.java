/*
 * Holds one banner entry as seven strings set once in the constructor and read through getters;
 * nothing is checked, so any of them may be null.
 */
package com.example.bean;

/**
 * 轮播图数据
 */
public class BannerBean {

    private String text;         //标题
    private String url;          //图片地址
    private String linkUrl;      //点击跳转的链接
    private String id;
    private String clientId;
    private String clientSecret;
    private String nature;       //跳转类型，如 app、authorize、uhome

    /**
     * Every parameter is a String, so arguments passed in the wrong order still compile. The order
     * must match text, url, linkUrl, id, clientId, clientSecret, nature.
     */
    public BannerBean(String text, String url, String linkUrl, String id,
                      String clientId, String clientSecret, String nature) {
        this.text = text;
        this.url = url;
        this.linkUrl = linkUrl;
        this.id = id;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.nature = nature;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getNature() {
        // Returned exactly as given to the constructor; callers decide what each value means.
        return nature;
    }
}
