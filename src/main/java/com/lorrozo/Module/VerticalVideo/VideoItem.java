/*
 * Minimal contract for feed items: an integer type and a string id.
 */
package com.lorrozo.Module.VerticalVideo;

interface VideoItem {
    int getType();

    String getId();
}
