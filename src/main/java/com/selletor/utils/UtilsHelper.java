/*
 * Takes a context when built and keeps no state.
 */
package com.selletor.utils;

import android.content.Context;

/**
 * Shared helpers of the screens; the splash creates one with its context.
 */
public class UtilsHelper {

    public UtilsHelper(Context context) {
    }
}
