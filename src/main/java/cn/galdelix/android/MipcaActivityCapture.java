/*
 * Shows the camera preview on preview_view, runs a QR decode on every preview frame until one
 * succeeds, then returns the decoded text. The camera field doubles as the open flag. The camera
 * is opened when the surface is created or the activity resumes with a surface, and released when
 * the surface goes or the activity pauses, so both paths may run without opening it twice.
 */
package cn.galdelix.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：解码相机预览帧中的二维码，结果以extra "result"返回
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    private void startPreview() {
        // Already open: surfaceCreated and onResume can both arrive, and opening a camera that is
        // already held would throw.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Failures are only printed; the screen then stays without a preview.
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            // Clearing the callback first keeps frames from being delivered to a camera that is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每一帧预览尝试解码，解出二维码后返回结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame as the luminance source. With the default NV21 format the first
        // width*height bytes are luma, e.g. 307200 bytes for 640x480.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Released before finishing so that no further frame is decoded after a result has
            // been set.
            stopPreview();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (Exception e) {
            // 这一帧没有二维码，等下一帧
        }
    }
}
