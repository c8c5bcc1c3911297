/*
 * Maps a parsed resize-mode number to itself when it is 1 to 4, and to 0 otherwise, so 7 or -1
 * both become 0.
 */
package com.lorrozo.Module.IMAVideoPlayer;

public abstract class ResizeModeMapper {
    static int toResizeMode(int resizeMode)
    {
        int mode = 0;
        if(resizeMode == 1)
        {
            mode = 1;
        }
        else if(resizeMode == 2)
        {
            mode = 2;
        }
        else if(resizeMode == 3)
        {
            mode = 3;
        }
        else if(resizeMode == 4)
        {
            mode = 4;
        }
        return mode;
    }
}
