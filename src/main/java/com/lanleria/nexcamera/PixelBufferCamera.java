/*
 * A NexCamera variant that receives frames through an ImageReader in YUV_420_888 and hands the raw
 * planes to RenderingPlugin. Opening a camera first picks a supported size close to the preview
 * size, creates the reader and adds its surface, and only then calls the base openCamera. The
 * base's background handler then runs the listener for each new frame. The listener updates a
 * smoothed fps value, takes the newest image, and passes its planes on for the full frame and for
 * a per-window frame. It then closes the image. close releases the reader before the base close.
 */
package com.lanleria.nexcamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.os.Trace;
import android.util.Log;
import android.util.Size;

import com.lanleria.nexcamera.utils.CameraUtils;
import com.lanleria.nexcamera.utils.RenderingPlugin;

import java.nio.ByteBuffer;

public class PixelBufferCamera extends NexCamera {

    /**
     * acquireLatestImage skips older queued frames, and a limit of two images leaves room for the
     * newest one to arrive while another is held.
     */
    private static final int MAX_IMAGES = 2;
    private ImageReader imageReader;


    public PixelBufferCamera(Context context) {
        super(context);
        Log.d(TAG, "PixelBufferCamera");
    }

    public PixelBufferCamera(Context context, boolean autoStartCapture) {
        super(context, autoStartCapture);
        Log.d(TAG, "PixelBufferCamera autoStartCapture");
    }

    public ImageReader createImageReader(Size targetSize, ImageReader.OnImageAvailableListener imageAvailableListener) {
        Log.d(TAG, "ImageReader targetSize: " + targetSize.toString());
        ImageReader imageReader = ImageReader.newInstance(targetSize.getWidth(), targetSize.getHeight(), ImageFormat.YUV_420_888, MAX_IMAGES);
        // Callbacks run on the base class's background handler, not on the thread that opens the
        // camera.
        imageReader.setOnImageAvailableListener(imageAvailableListener, this.backgroundThreadHandler);
        return imageReader;
    }


    /**
     * Both openCamera paths call this before the base openCamera, so the reader's surface is
     * already added when the base opens the device.
     */
    public void prepareSurfaces(String cameraId) {
        // Picks the output size through requestFrameSize from the camera's supported YUV sizes and
        // the requested preview width and height.
        this.currentSize = requestFrameSize(CameraUtils.getOutputSizes(cameraManager, cameraId, ImageFormat.YUV_420_888), this.previewSize.getWidth(), this.previewSize.getHeight());

        this.imageReader = createImageReader(this.currentSize, this.imageAvailableListener);
        addSurface(this.imageReader.getSurface());
    }

    public void openCamera(boolean isFrontFacing) {
        Log.d(TAG, "Request Front Camera: " + isFrontFacing);
        // false selects LENS_FACING_BACK and true selects LENS_FACING_FRONT.
        String cameraId = this.getFirstCameraIdFacing(!isFrontFacing? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
        if (cameraId == null) {
            Log.d(TAG, "No camera found, stop openCamera");
            return;
        }

        // Calls super.openCamera directly instead of this.openCamera(String), so prepareSurfaces
        // runs only once per open.
        prepareSurfaces(cameraId);

        super.openCamera(cameraId);
    }

    /**
     * Defaults to the front-facing camera.
     */
    public void openCamera() {
        this.openCamera(true);
    }

    @Override
    public void openCamera(String cameraId) {
        prepareSurfaces(cameraId);

        super.openCamera(cameraId);
    }

    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        // Starts at 0, so the first frame's interval is measured from nanoTime 0 and its instant
        // fps is near zero before smoothing.
        long prevTime = 0L;
        @Override
        public void onImageAvailable(ImageReader reader) {
            long curTime = System.nanoTime();
            float curFrameFps = 1000000000f / (curTime - prevTime);
            // Exponential smoothing: with fps at 30 and a 40 ms interval (25 fps), the new value
            // is 0.8 * 30 + 0.2 * 25 = 29.
            fps = fps * 0.8f + curFrameFps * 0.2f;

            Trace.beginSection("acquireLatestImage");
            Image image = reader.acquireLatestImage();
            Trace.endSection();

            // A null image means no new frame is ready; prevTime is left unchanged, so the next
            // interval also spans this call.
            if (image == null) {
                return;
            }

            processRGBA(image);

            Trace.beginSection("Close Image");
            image.close();
            Trace.endSection();

            prevTime = curTime;
        }
    };

    /**
     * The YUV planes go to RenderingPlugin as they are; no conversion happens in Java.
     */
    private void processRGBA(Image image) {
        Trace.beginSection("Convert To RGBA Start");

        Trace.endSection();
        try {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer bufferY = planes[0].getBuffer();
            ByteBuffer bufferU = planes[1].getBuffer();
            ByteBuffer bufferV = planes[2].getBuffer();

            // Only the strides of planes 0 and 1 are passed, because YUV_420_888 gives the U and V
            // planes the same row and pixel stride.
            int pixelStride0 = planes[0].getPixelStride();
            int pixelStride1 = planes[1].getPixelStride();
            int rowStride0 = planes[0].getRowStride();
            int rowStride1 = planes[1].getRowStride();


            RenderingPlugin.setDeviceStatus(isFrontFacing);
            boolean isOutputFramePrepared = RenderingPlugin.prepareOutputFrame(image.getWidth(), image.getHeight(), bufferY, bufferU, bufferV, pixelStride0, pixelStride1, rowStride0, rowStride1, image.getTimestamp());
            // The window frame height is the image height divided by numberOfWindows using integer
            // division, e.g. 1080 / 2 = 540. A zero count throws ArithmeticException, which the
            // catch below prints.
            boolean isWindowFramePrepared = RenderingPlugin.prepareWindowFrame(image.getWidth(), image.getHeight() / numberOfWindows, bufferY, bufferU, bufferV, pixelStride0, pixelStride1, rowStride0, rowStride1, image.getTimestamp());
            // A failed preparation is only logged; the frame is still closed by the caller.
            if (!isOutputFramePrepared || !isWindowFramePrepared) {
                Log.d(TAG, "Convertion fail: prepareOutputFrame " + isOutputFramePrepared + " prepareWindowFrame: " + isWindowFramePrepared);

            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so onImageAvailable still closes the image
            // and the reader keeps delivering frames.
            e.printStackTrace();
        }

        Trace.beginSection("Convert To RGBA End");
        Trace.endSection();
    }


    @Override
    public void close() {
        // The reader is closed and nulled before the base close, so a second close skips it.
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        super.close();
    }

}
