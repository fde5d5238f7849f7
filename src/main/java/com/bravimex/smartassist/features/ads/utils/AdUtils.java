/*
 * Static helpers that persist remote ad settings in the private "assist_data" preferences and read
 * them back to decide when a pop-up ad may run, plus a parser that turns an ad-source string into
 * AdSlot entries. saveAdConfigs fetches the config asynchronously and writes pop-up frequency in
 * minutes, pop-up rate, open-screen frequency and two ids in one apply(). The pop-up checks also
 * read "last_popup_get_time" and "last_popup_show_time", which this class never writes. Pop-up
 * gating combines an hourly request limit, a minimum gap since the last show, and a random draw
 * against the stored rate.
 */
package com.bravimex.smartassist.features.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.ads.AdSlot;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdStringElement;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdNWConfigs;
import com.bravimex.smartassist.features.ads.AdType;
import com.bravimex.smartassist.features.ads.model.AdConfigs;

import java.util.ArrayList;
import java.util.Date;

public class AdUtils {

    /**
     * Returns at once. The preferences change only when the callback delivers a non-null AdConfigs
     * with a valid value type; otherwise every stored key stays as it was.
     */
    public static void saveAdConfigs(final Context applicationContext) {
        AdNWConfigs.getNWConfigs(applicationContext.getApplicationContext(), AdConfigs.class,
                new AdNWConfigs.NWConfigsListener() {
                    @Override public void getConfigFinished(Object config, AdBaseConfigs.ValueType valueType) {
                        if (config != null && AdBaseConfigs.ValueType.invalid != valueType
                                && config instanceof AdConfigs) {
                            AdConfigs adConfigs = (AdConfigs) config;
                            AdStringElement popUpAdFrequency = adConfigs.getPopUpAdFrequency();
                            AdStringElement popUpAdRates = adConfigs.getPopUpAdRates();
                            AdStringElement openScreenFrequency = adConfigs.getOpenScreenFrequency();
                            AdStringElement openScreenId = adConfigs.getOpenScreenId();
                            AdStringElement gdtappid = adConfigs.getGdtAppID();

                            // All writes go through this one editor and take effect together at
                            // the single apply() at the end, so an exception in one block skips
                            // only that key.
                            SharedPreferences.Editor et =
                                    applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE).edit();
                            // Rules shared by the numeric blocks: a null element leaves the stored
                            // value untouched, and a null or empty value stores 0. A non-numeric
                            // value makes the valueOf call throw NumberFormatException, which is
                            // caught and also keeps the previous value.
                            if (popUpAdFrequency != null) {
                                try {
                                    String frequenceInMinutes = popUpAdFrequency.getValue();
                                    if (frequenceInMinutes != null && frequenceInMinutes.length() > 0) {
                                        long frequency = Long.valueOf(frequenceInMinutes);
                                        LogUtil.logError("AdUtils", "popfrequency::" +frequency);
                                        et.putLong("pop_ad_frequency", frequency);
                                    } else {
                                        et.putLong("pop_ad_frequency", 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The rate is stored as a float and later compared with Math.random(),
                            // so values from 0 to 1 act as a probability of showing.
                            if (popUpAdRates != null) {
                                try {
                                    String adRatesValue = popUpAdRates.getValue();
                                    if (adRatesValue != null && adRatesValue.length() > 0) {
                                        float adRates = Float.valueOf(adRatesValue);
                                        LogUtil.logError("AdUtils", "rates::" +adRates);
                                        et.putFloat("pop_ad_rates", adRates);
                                    } else {
                                        et.putFloat("pop_ad_rates", 0f);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (openScreenFrequency != null) {
                                try {
                                    String openScreenFrequencyValue = openScreenFrequency.getValue();
                                    if (openScreenFrequencyValue != null && openScreenFrequencyValue.length() > 0) {
                                        long sFrequency = Long.valueOf(openScreenFrequencyValue);
                                        LogUtil.logError("AdUtils", "openScreenFrequencyValue::" + sFrequency);
                                        et.putLong("open_screen_ad_frequency", sFrequency);
                                    } else {
                                        et.putLong("open_screen_ad_frequency", 0L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // String ids are stored as they are, empty ones included; only a null
                            // value is replaced by "". A null element leaves the old id in place.
                            if (openScreenId != null){
                                try{
                                    String openScreenIdValue = openScreenId.getValue();
                                    if (openScreenIdValue != null) {
                                        LogUtil.logError("AdUtils", "openScreenIdValue::" + openScreenIdValue);
                                        et.putString("open_screen_ad_id", openScreenIdValue);
                                    } else {
                                        et.putString("open_screen_ad_id", "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (gdtappid != null){
                                try{
                                    String gdtappidValue = gdtappid.getValue();
                                    if (gdtappidValue != null) {
                                        LogUtil.logError("AdUtils", "gdtappid::" + gdtappidValue);
                                        et.putString("open_app_id", gdtappidValue);
                                    } else {
                                        et.putString("open_app_id", "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            et.apply();
                        }
                    }
                });
    }

    /**
     * Returns "" when saveAdConfigs has never stored an id.
     */
    public static String getOpenScreenAdId(Context applicationContext) {
        SharedPreferences sp =
                applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        return sp.getString("open_screen_ad_id", "");
    }

    public static String getGdtAppId(Context applicationContext) {
        SharedPreferences sp =
                applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        return sp.getString("open_app_id", "");
    }

    public static boolean isOpenScreenAdAllowed(Context applicationContext) {
        boolean shouldAllow = false;
        return shouldAllow;
    }

    /**
     * True when no request time was ever stored (0) or when at least an hour has passed since it.
     * Math.abs also counts a stored time in the future by its distance. For example, 45 minutes
     * after the stored time the duration is 2,700,000 ms, under 3,600,000, so the result is false.
     */
    public static boolean isPopUpRequestDue(Context applicationContext) {
        boolean hasRequestOverdue = true;
        long requestTime = 0;
        SharedPreferences sp =
                applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        requestTime = sp.getLong("last_popup_get_time", requestTime);
        long duration = Math.abs(System.currentTimeMillis() - requestTime);
        if (requestTime != 0) {
            String dateStr = (new Date(requestTime)).toString();
            LogUtil.logWarn("AdUtils", "firstGet:" + dateStr + "\nDur:" + duration);
            // at most one request per hour
            if (duration < 3600000L) {
                hasRequestOverdue = false;
            }
        }
        return hasRequestOverdue;
    }

    /**
     * True when no show time is stored, or when the time since the last show has reached
     * pop_ad_frequency minutes. For example, a frequency of 30 with the last show 20 minutes ago
     * gives 1,200,000 < 1,800,000, so the result is false. A frequency of 0 makes any recorded
     * show count as expired.
     */
    public static boolean isPopUpFrequencyExpired(Context applicationContext) {
        boolean frequenceHasExpired = true;
        SharedPreferences sp =
                applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE);

        long frequency = sp.getLong("pop_ad_frequency", 0);
        long firstUseTime = sp.getLong("last_popup_show_time", 0);

        long duration = Math.abs(System.currentTimeMillis() - firstUseTime);
        if (firstUseTime != 0) {
            String dateStr = (new Date(firstUseTime)).toString();
            LogUtil.logWarn("AdUtils", "firstUseTime:" + dateStr + "\nDur:" + duration);
            // frequency is stored in minutes
            if (duration < frequency * 60 * 1000) {
                frequenceHasExpired = false;
            }
        }
        return frequenceHasExpired;
    }

    /**
     * Draws a new Math.random() in [0, 1) on every call, so a stored rate of 0.3 passes about 30%
     * of the time. A rate of 0, which is also the default, never passes, and a rate of 1 or more
     * always passes.
     */
    public static boolean shouldShowPopUpByRate(Context applicationContext) {
        boolean shouldShow = false;
        SharedPreferences sp =
                applicationContext.getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        float rate = sp.getFloat("pop_ad_rates", 0f);
        double operatedRate = Math.random();
        if (rate > operatedRate) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }

        return shouldShow;
    }

    /**
     * Splits on commas, trims each entry and keeps only entries that split on ":" into exactly two
     * non-empty parts. For example, " A:1 , B:2:3, :4" keeps only "A:1", which becomes a slot if
     * "A" matches a known AdType's toString(), ignoring case. Input order is kept, and duplicates
     * are not removed.
     */
    public static ArrayList<AdSlot> parseAdSources(Context applicationContext, String originInfo, AdConfigs adConfigs) {
        ArrayList<AdSlot> adSlots = new ArrayList<>();
        if (originInfo != null) {
            String[] splits = originInfo.split(",");
            if (splits != null && splits.length > 0) {

                for (String split : splits) {
                    // Only the whole entry is trimmed, so spaces around the colon stay in the type
                    // or id, and a padded type will not match.
                    String refine = split.trim();
                    String[] sub = refine.split(":");
                    if (sub != null && sub.length == 2) {
                        String adTypeStr = sub[0];
                        String adIdStr = sub[1];

                        if (!TextUtils.isEmpty(adTypeStr) && !TextUtils.isEmpty(adIdStr)) {
                            if (AdType.FacebookNative.toString().equalsIgnoreCase(adTypeStr)) {
                                AdSlot slot = new AdSlot(AdType.FacebookNative, adIdStr);
                                // These two types also take the AdMob app id from adConfigs as
                                // their task id. This means adConfigs must be non-null whenever
                                // such an entry appears.
                                if (adConfigs.getAdmobAppId() != null) {
                                    slot.setTaskId(adConfigs.getAdmobAppId().getValue());
                                }
                                adSlots.add(slot);
                            } else if (AdType.AdMobNative.toString().equalsIgnoreCase(adTypeStr)) {
                                AdSlot slot = new AdSlot(AdType.AdMobNative, adIdStr);
                                adSlots.add(slot);
                            } else if (AdType.AdMobNativeAdvanced.toString().equalsIgnoreCase((adTypeStr))) {
                                AdSlot slot = new AdSlot(AdType.AdMobNativeAdvanced, adIdStr);
                                if (adConfigs.getAdmobAppId() != null) {
                                    slot.setTaskId(adConfigs.getAdmobAppId().getValue());
                                }
                                adSlots.add(slot);
                            } else if (AdType.RsHubNative.toString().equalsIgnoreCase((adTypeStr))) {
                                AdSlot slot = new AdSlot(AdType.RsHubNative, adIdStr);
                                adSlots.add(slot);
                            } else if (AdType.DuNative.toString().equalsIgnoreCase((adTypeStr))) {
                                AdSlot slot = new AdSlot(AdType.DuNative, adIdStr);
                                adSlots.add(slot);
                            } else if (AdType.GdtNative.toString().equalsIgnoreCase((adTypeStr))) {
                                AdSlot slot = new AdSlot(AdType.GdtNative, adIdStr);
                                adSlots.add(slot);
                            }
                        }
                    }
                }
            }
        }

        // Every parsed slot is logged. A null or empty input yields an empty list rather than
        // null.
        for (AdSlot adSlot : adSlots) {
            LogUtil.logWarn("AdUtils", "type:" + adSlot.getType() + ", adId:" + adSlot.getId());
        }

        return adSlots;
    }
}
