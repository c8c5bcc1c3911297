/*
 * Options for a vertical video reel; the close button shows by default.
 */
package com.lorrozo.Module.VerticalVideo;

public class ReelConfig {
    public boolean hideCloseButton = false;
}
