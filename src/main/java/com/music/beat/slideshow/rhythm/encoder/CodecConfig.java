/*
 * Reads the csd-0 and csd-1 buffers from a MediaFormat, keeps them in static fields and returns
 * them joined, csd-0 first. Both keys must exist, and reading leaves each buffer at its limit.
 */
package com.music.beat.slideshow.rhythm.encoder;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class CodecConfig {
    public static byte[] csdBytes ;
    public static ByteBuffer csd0Buffer, csd1Buffer;
    public static byte[] extractCodecConfig(MediaFormat format){
        ByteBuffer csd0 = format.getByteBuffer("csd-0");
        ByteBuffer csd1 = format.getByteBuffer("csd-1");
        csd0Buffer = csd0;
        csd1Buffer = csd1;

        int csd0Len = csd0.remaining();
        int csd1Len = csd1.remaining();
        byte[] constBytes = new byte[csd0Len + csd1Len];
        csd0.get(constBytes,0,csd0Len);
        csd1.get(constBytes,csd0Len,csd1Len);
        csdBytes = constBytes;
        return constBytes;
    }
}
