/*
 * An empty abstract base class with no members.
 */
package com.lorrozo.Module.IMAVideoPlayer;

public abstract class IMAVideoPlayerBase {
}
