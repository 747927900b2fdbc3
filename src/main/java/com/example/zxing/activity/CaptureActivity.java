/*
 * Barcode scanner built on android.hardware.Camera and ZXing. onResume starts a decode
 * HandlerThread and opens the back camera once the preview surface exists, asking for the camera
 * permission first when needed. Each preview frame is posted to that thread and decoded as is,
 * then rotated by 90 degrees if nothing was found. The first text found goes to the main-thread
 * handler, which returns it under "result" with result code 2 and finishes. The decoding flag
 * allows one frame in flight at a time, found blocks any later result, and onPause releases both
 * camera and thread so onResume rebuilds them.
 */
package com.example.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览的每一帧交给 ZXing 识别二维码和常见条形码，
 * 识别成功后 setResult(2, "result"=内容) 并关闭；点返回则不带结果关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private static final int RESULT_SCAN = 2;          // 返回给调用方的结果码
	private static final int REQUEST_CAMERA = 1;       // 相机权限请求码
	private static final int DECODE_SUCCEEDED = 1;

	private RelativeLayout relativeLayoutHui;
	private SurfaceView surfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume opens the
	 * camera at once or waits for the surface callback.
	 */
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Set when a frame is posted and cleared by the decode thread, hence volatile; while it is
	 * true, new frames are dropped.
	 */
	private volatile boolean decoding;
	/**
	 * A second success message already queued is ignored once the first one has set this and
	 * finished the screen.
	 */
	private boolean found;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	/**
	 * Created on the main thread, so setResult and finish run there and not on the decode thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DECODE_SUCCEEDED && !found) {
				found = true;
				Intent intent = new Intent();
				intent.putExtra("result", (String) msg.obj);
				setResult(RESULT_SCAN, intent);
				finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.capture_hui);
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);

		// 二维码与常见条形码
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.EAN_13);
		formats.add(BarcodeFormat.EAN_8);
		formats.add(BarcodeFormat.UPC_A);
		formats.add(BarcodeFormat.UPC_E);
		formats.add(BarcodeFormat.CODE_39);
		formats.add(BarcodeFormat.CODE_128);
		formats.add(BarcodeFormat.ITF);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh thread is made on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(surfaceHolder);
		} else {
			// The surface is not ready yet, so surfaceCreated opens the camera later.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// The camera is already open, so a repeated surfaceCreated or permission result does
		// nothing.
		if (camera != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// If the permission is granted and the surface still exists,
			// onRequestPermissionsResult opens the camera again.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		try {
			// 找后置摄像头及其安装角度
			int cameraId = -1;
			int sensorOrientation = 90;
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					sensorOrientation = info.orientation;
					break;
				}
			}
			camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
			if (camera == null) {
				MyToast.showToast(this, "没有可用的相机", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				return;
			}
			// Preview rotation is the sensor angle minus the screen rotation, kept in 0..359. A
			// sensor at 90 gives 90 with the screen at 0, 0 with it at 90, and (90 - 270 + 360) %
			// 360 = 180 with it at 270.
			camera.setDisplayOrientation((sensorOrientation - displayDegrees() + 360) % 360);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// These two fields are the frame size that onPreviewFrame and decode rely on.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "openCamera: ", e);
			// Releases a camera that opened but failed at a later step.
			closeCamera();
			MyToast.showToast(this, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
		}
	}

	// 屏幕当前旋转角度
	private int displayDegrees() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// An empty grantResults, as from an interrupted request, is treated as a refusal and
			// closes the screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					openCamera(surfaceView.getHolder());
				}
			} else {
				MyToast.showToast(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				finish();
			}
		}
	}

	/**
	 * 每一帧预览（NV21）：上一帧还在识别时跳过
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Copies the fields into locals so the posted task keeps this frame's handler and size
		// even if onPause or a reopen changes them.
		final Handler decoder = decodeHandler;
		final int width = previewWidth;
		final int height = previewHeight;
		// A frame shorter than width * height cannot hold the luminance plane that decode reads,
		// so it is skipped.
		if (found || decoding || decoder == null || data == null || data.length < width * height) {
			return;
		}
		decoding = true;
		decoder.post(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				if (text != null) {
					handler.obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
				}
				// Cleared only after the attempt ends, so frames that arrive in the meantime are
				// dropped rather than queued.
				decoding = false;
			}
		});
	}

	// 先按原方向识别，识别不到再把画面转90度识别（竖屏时条形码是竖的）
	private String decode(byte[] data, int width, int height) {
		Result result = decodeLuminance(data, width, height);
		if (result == null) {
			// Turns the luminance plane a quarter turn clockwise: pixel (x, y) goes to row x,
			// column height - 1 - y of an image that is height wide. With width 4 and height 2,
			// (0, 0) lands at index 0 * 2 + 2 - 1 - 0 = 1. Only the first width * height bytes of
			// the frame, the Y plane, are read.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decodeLuminance(rotated, height, width);
		}
		return result == null ? null : result.getText();
	}

	private Result decodeLuminance(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			Log.e(TAG, "decode: ", e);
			return null;
		} finally {
			// Clears the reader's state after every attempt, whether or not it found a code.
			multiFormatReader.reset();
		}
	}
}
