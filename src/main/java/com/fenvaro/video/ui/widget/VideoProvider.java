package com.fenvaro.video.ui.widget;

import unnamed.x7;

/**
 * Adds nothing to its base class; it exists so a subclass in this package can be registered.
 */
public class VideoProvider extends x7 {
}
