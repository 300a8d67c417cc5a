/*
 * Holds the data for one reward-list row: texts, colours, an image resource, the ad id and state
 * flags. Fields are filled one by one through setters. There is no constructor logic and no
 * validation, so unset strings stay null and the flags stay false. HomeTest and ClaimTest read
 * these rows through RewardActivity.rewardModelList once a login reply has been handled.
 */
package com.fentetra.mlifemaster;

/**
 * One row of the reward list: an ad the user may watch, or, titled "ads_new", a banner ad row.
 */
public class RewardModel {
    private String maintitle;
    private String subtitle_txt;
    /**
     * A resource id, 0 until set.
     */
    private int imgid;
    /**
     * Colours are kept as strings exactly as given; nothing in this class parses or checks them.
     */
    private String titleTextColor;
    private String subtitleTextColor;
    private String buttonBackgroundColor;
    private String buttonTextColor;
    private String buttonText;
    /**
     * Public and without a getter, so readers such as ClaimTest use the field directly. It names
     * the ad that the row's button loads, and the server logs its loading under this id.
     */
    public String ads_id;
    /** True once the ad was watched or claimed: the row is greyed. */
    private boolean watched;
    private boolean closeBTN;
    private boolean loaderror;

    public String getMaintitle() {
        return maintitle;
    }

    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }

    public String getSubtitle_txt() {
        return subtitle_txt;
    }

    public void setSubtitle_txt(String subtitle_txt) {
        this.subtitle_txt = subtitle_txt;
    }

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getSubtitleTextColor() {
        return subtitleTextColor;
    }

    public void setSubtitleTextColor(String subtitleTextColor) {
        this.subtitleTextColor = subtitleTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    public boolean isWatched() {
        return watched;
    }

    /**
     * ClaimTest expects this to be true right after the row's button is tapped, before the claim
     * screen is built.
     */
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isCloseBTN() {
        return closeBTN;
    }

    public void setCloseBTN(boolean closeBTN) {
        this.closeBTN = closeBTN;
    }

    public boolean isLoaderror() {
        return loaderror;
    }
}
