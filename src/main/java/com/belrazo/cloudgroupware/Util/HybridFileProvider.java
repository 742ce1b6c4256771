/*
 * Adds nothing to FileProvider; all its behavior is inherited, and the manifest registration lint
 * warning is suppressed.
 */
package com.belrazo.cloudgroupware.Util;

import android.annotation.SuppressLint;

import androidx.core.content.FileProvider;

@SuppressLint("Registered")
public class HybridFileProvider extends FileProvider {
}
