/*
 * Once the preview surface exists, CameraManager opens the camera and a loop starts. A preview
 * frame goes to a worker HandlerThread, is decoded there, and the outcome is posted to the main
 * thread, which finishes with the text or requests one more frame. The camera is closed when the
 * surface goes away and again on destroy, where the worker thread is also quit.
 */
package cn.com.obretec.smartedu.aiclass.view.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.view.scan.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera: preview frames are decoded one at a time on a worker thread
 * until one holds a code, whose text is returned in the extra qr_scan_result. Without a camera the
 * screen closes with RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback {
    public static final String EXTRA_RESULT = "qr_scan_result";
    /**
     * The decoding handler treats every message alike and does not check this code.
     */
    private static final int MSG_DECODE = 1;

    private final CameraManager cameraManager = new CameraManager();
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 and arg2 carry the frame width and height, and obj carries the NV21 bytes.
                final String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        };
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
    }

    /**
     * The text of the QR code in an NV21 frame of width x height, or null when it holds none.
     */
    String decode(byte[] data, int width, int height) {
        try {
            // Crops nothing and does not mirror; the luminance is read from the leading
            // width*height bytes of the NV21 buffer.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // A frame with no code makes ZXing throw, so any exception here means: try the next
            // frame.
            return null;
        } finally {
            // reset clears the state decodeWithState keeps in the reader, so each frame starts
            // fresh whether or not it held a code.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // A result that arrives after finish() is dropped, so no further frame is requested.
        if (isFinishing()) {
            return;
        }
        if (text == null) {
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (!cameraManager.openDriver(holder)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Starting here rather than in onCreate makes sure the surface exists before the
            // camera draws into it.
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, requestPreviewFrame does nothing until surfaceCreated reopens the camera and
        // asks for a frame again.
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        cameraManager.closeDriver();
        // quit ends the worker looper without handling messages still queued.
        decodeThread.quit();
        super.onDestroy();
    }
}
