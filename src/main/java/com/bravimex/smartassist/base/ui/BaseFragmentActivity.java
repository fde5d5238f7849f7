/*
 * Empty subclass of the support library's FragmentActivity that adds no behaviour of its own.
 */
package com.bravimex.smartassist.base.ui;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
