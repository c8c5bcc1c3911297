package com.lorrozo.Module.IMAVideoPlayer;

public abstract class ResizeModeMapper {
    /**
     * Values 1 to 4 pass through unchanged. Any other value, including negatives, becomes 0.
     */
    static int toResizeMode(int rnction)
    {
        int fn = 0;
        if(rnction == 1)
        {
            fn = 1;
        }
        else if(rnction == 2)
        {
            fn = 2;
        }
        else if(rnction == 3)
        {
            fn = 3;
        }
        else if(rnction == 4)
        {
            fn = 4;
        }
        return fn;
    }
}
