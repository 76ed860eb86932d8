/*
 * Extends the AndroidX FileProvider without adding or overriding any behavior.
 */
package com.obrelin.autochess.impl;

import androidx.core.content.FileProvider;

public class AppUtilFileProvider extends FileProvider {
}
