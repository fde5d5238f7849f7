package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.pager;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the photo preview pager adapters.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
