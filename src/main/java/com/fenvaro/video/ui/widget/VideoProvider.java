/*
 * A FileProvider subclass with no overrides, so it behaves exactly like FileProvider.
 */
package com.fenvaro.video.ui.widget;

import androidx.core.content.FileProvider;

public class VideoProvider extends FileProvider {
}
