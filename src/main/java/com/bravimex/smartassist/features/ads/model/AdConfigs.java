/*
 * Holds one set of ad configuration values, each wrapped in an AdBooleanElement, AdLongElement or
 * AdStringElement, and exposes each one through a plain getter and setter pair. Every field has
 * exactly one getter and one setter, and each setter stores the given reference as is, so later
 * changes to that element object show through this holder. No constructor assigns anything, so
 * every field stays null until its setter runs. toString is the only method with logic: it renders
 * all eighteen fields as labelled lines and writes "null" for any field not yet set.
 */
package com.bravimex.smartassist.features.ads.model;

import com.bravimex.smartassist.features.ads.cmc.configelment.AdBooleanElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdLongElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdStringElement;

/**
 * Fields have package access, so code in this package can read or assign them directly without
 * going through the setters.
 */
public class AdConfigs {
    /**
     * The two display flags here are printed near the end of toString, while isShowAds is printed
     * first, so log output does not follow declaration order.
     */
    AdBooleanElement isShowSailer;
    AdBooleanElement isShowSimpleAD;
    AdBooleanElement isShowAds;
    /**
     * The only numeric setting; its getter and setter take AdLongElement rather than one of the
     * string or boolean element types.
     */
    AdLongElement blockAdDurAfterClick;

    /**
     * The six order lists are separate members with no array or list behind them, so adding a
     * seventh needs a new field, a getter, a setter and a toString line.
     */
    AdStringElement adsOrderList;
    AdStringElement adsOrderList2;
    AdStringElement adsOrderList3;
    AdStringElement adsOrderList4;
    AdStringElement adsOrderList5;
    AdStringElement adsOrderList6;
    /**
     * One id string per name, none of them read, parsed or checked in this class.
     */
    AdStringElement admobAppId;
    AdStringElement gdtAppID;
    AdStringElement baiduAppid;
    AdStringElement facebookAppid;
    /**
     * The pop-up and open-screen values are held as string elements, not numbers, so any parsing
     * into rates or counts happens wherever they are read.
     */
    AdStringElement popUpAdRates;
    AdStringElement popUpAdFrequency;
    AdStringElement openScreenFrequency;
    AdStringElement openScreenId;

    public AdBooleanElement getIsShowAds() {
        return isShowAds;
    }

    public void setIsShowAds(AdBooleanElement isShowAds) {
        this.isShowAds = isShowAds;
    }

    public AdLongElement getBlockAdDurAfterClick() {
        return blockAdDurAfterClick;
    }

    public void setBlockAdDurAfterClick(AdLongElement blockAdDurAfterClick) {
        this.blockAdDurAfterClick = blockAdDurAfterClick;
    }

    public AdStringElement getAdsOrderList() {
        return adsOrderList;
    }

    public AdStringElement getAdsOrderList2() {
        return adsOrderList2;
    }

    public void setAdsOrderList2(AdStringElement adsOrderList2) {
        this.adsOrderList2 = adsOrderList2;
    }

    public AdStringElement getAdsOrderList3() {
        return adsOrderList3;
    }

    public void setAdsOrderList3(AdStringElement adsOrderList3) {
        this.adsOrderList3 = adsOrderList3;
    }

    public AdStringElement getAdsOrderList4() {
        return adsOrderList4;
    }

    /**
     * Despite its parameter name, this setter writes adsOrderList4 and leaves adsOrderList
     * untouched.
     */
    public void setAdsOrderList4(AdStringElement adsOrderList) {
        this.adsOrderList4 = adsOrderList;
    }

    public AdStringElement getAdsOrderList5() {
        return adsOrderList5;
    }

    public void setAdsOrderList5(AdStringElement adsOrderList5) {
        this.adsOrderList5 = adsOrderList5;
    }

    public AdStringElement getAdsOrderList6() {
        return adsOrderList6;
    }

    public void setAdsOrderList6(AdStringElement adsOrderList6) {
        this.adsOrderList6 = adsOrderList6;
    }

    /**
     * The setter for the first order list sits after the sixth list's accessors; it writes
     * adsOrderList only.
     */
    public void setAdsOrderList(AdStringElement adsOrderList) {
        this.adsOrderList = adsOrderList;
    }

    public AdStringElement getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(AdStringElement admobAppId) {
        this.admobAppId = admobAppId;
    }

    public AdBooleanElement getIsShowSailer() {
        return isShowSailer;
    }

    public void setIsShowSailer(AdBooleanElement isShowSailer) {
        this.isShowSailer = isShowSailer;
    }

    public AdBooleanElement getIsShowSimpleAD() {
        return isShowSimpleAD;
    }

    public void setIsShowSimpleAD(AdBooleanElement isShowSimpleAD) {
        this.isShowSimpleAD = isShowSimpleAD;
    }

    public AdStringElement getPopUpAdRates() {
        return popUpAdRates;
    }

    public void setPopUpAdRates(AdStringElement popUpAdRates) {
        this.popUpAdRates = popUpAdRates;
    }

    public AdStringElement getPopUpAdFrequency() {
        return popUpAdFrequency;
    }

    public void setPopUpAdFrequency(AdStringElement popUpAdFrequency) {
        this.popUpAdFrequency = popUpAdFrequency;
    }

    public AdStringElement getFacebookAppid() {
        return facebookAppid;
    }

    public void setFacebookAppid(AdStringElement facebookAppid) {
        this.facebookAppid = facebookAppid;
    }

    public AdStringElement getBaiduAppid() {
        return baiduAppid;
    }

    public void setBaiduAppid(AdStringElement baiduAppid) {
        this.baiduAppid = baiduAppid;
    }

    public AdStringElement getGdtAppID() {
        return gdtAppID;
    }

    public void setGdtAppID(AdStringElement gdtAppID) {
        this.gdtAppID = gdtAppID;
    }

    public AdStringElement getOpenScreenFrequency() {
        return openScreenFrequency;
    }

    public void setOpenScreenFrequency(AdStringElement openScreenFrequency) {
        this.openScreenFrequency = openScreenFrequency;
    }

    public AdStringElement getOpenScreenId() {
        return openScreenId;
    }

    public void setOpenScreenId(AdStringElement openScreenId) {
        this.openScreenId = openScreenId;
    }

    /**
     * Builds a multi-line dump for logging: the first entry has a leading space and no newline,
     * each later entry starts with a newline, and a final newline closes the text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each field is null-checked before its toString is called, so a partly filled config
        // prints "null" for unset entries instead of throwing; for example, with only isShowAds
        // set, the other seventeen lines end in "is : null".
        builder.append(" isShowAds is : " + (isShowAds == null ? "null" : isShowAds.toString()));
        builder.append("\n blockAdDurAfterClick is : " + (blockAdDurAfterClick == null ? "null" : blockAdDurAfterClick.toString()));
        builder.append("\n adsOrderList is : " + (adsOrderList == null ? "null" : adsOrderList.toString()));
        builder.append("\n adsOrderList2 is : " + (adsOrderList2 == null ? "null" : adsOrderList2.toString()));
        builder.append("\n adsOrderList3 is : " + (adsOrderList3 == null ? "null" : adsOrderList3.toString()));
        builder.append("\n adsOrderList4 is : " + (adsOrderList4 == null ? "null" : adsOrderList4.toString()));
        builder.append("\n adsOrderList5 is : " + (adsOrderList5 == null ? "null" : adsOrderList5.toString()));
        builder.append("\n adsOrderList6 is : " + (adsOrderList6 == null ? "null" : adsOrderList6.toString()));
        builder.append("\n admobAppId is : " + (admobAppId == null ? "null" : admobAppId.toString()));
        builder.append("\n gdtAppID is : " + (gdtAppID == null ? "null" : gdtAppID.toString()));
        builder.append("\n baiduAppid is : " + (baiduAppid == null ? "null" : baiduAppid.toString()));
        builder.append("\n facebookAppid is : " + (facebookAppid == null ? "null" : facebookAppid.toString()));
        // From here the order departs from the declarations: the two display flags, then
        // open-screen frequency, pop-up frequency, pop-up rates, and open-screen id last.
        builder.append("\n isShowSailer is : " + (isShowSailer == null ? "null" : isShowSailer.toString()));
        builder.append("\n isShowSimpleAD is : " + (isShowSimpleAD == null ? "null" : isShowSimpleAD.toString()));
        builder.append("\n openScreenFrequency is : " + (openScreenFrequency == null ? "null" : openScreenFrequency.toString()));
        builder.append("\n popUpAdFrequency is : " + (popUpAdFrequency == null ? "null" : popUpAdFrequency.toString()));
        builder.append("\n popUpAdRates is : " + (popUpAdRates == null ? "null" : popUpAdRates.toString()));
        builder.append("\n openScreenId is : " + (openScreenId == null ? "null" : openScreenId.toString()));
        // The trailing newline lets several dumps be concatenated without running together.
        builder.append("\n");
        return builder.toString();
    }
}
