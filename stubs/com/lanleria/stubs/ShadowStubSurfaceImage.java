package com.lanleria.stubs;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * Part of the camera device stand-in (see StubCamera): an ImageReader image holds a YUV_420_888 frame
 * of the reader's size, laid out as semi-planar devices give it: Y at pixel stride 1, then V and U
 * interleaved in one buffer at pixel stride 2.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowStubSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Image image;
    private Image.Plane[] planes;

    @Implementation
    protected Image.Plane[] getPlanes() {
        if (planes == null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int chromaRowStride = (width + 1) / 2 * 2;
            ByteBuffer y = ByteBuffer.allocateDirect(width * height);
            ByteBuffer vu = ByteBuffer.allocateDirect(chromaRowStride * ((height + 1) / 2));
            int chromaLength = vu.capacity() - 1;
            planes = new Image.Plane[] {plane(y, 1, width), plane(vu.slice(1, chromaLength), 2, chromaRowStride), plane(vu.slice(0, chromaLength), 2, chromaRowStride)};
        }
        return planes.clone();
    }

    private static Image.Plane plane(ByteBuffer buffer, int pixelStride, int rowStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
