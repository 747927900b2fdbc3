/*
 * Runs a payment flow in a WebView and lets the page reach device features. On start a worker
 * thread posts the sn extra to the payment endpoint, and the reply reaches the main-thread handler
 * as message 3, which builds a login URL from stored account values and loads it. The page calls
 * the injected jsObj to dial a number, scan a barcode, scan for a Bluetooth LE device or upload a
 * photo, and answers go back by loading javascript: URLs. A photo goes from camera or gallery
 * through onActivityResult to shangchuan, which downsamples, rotates and writes it to
 * compressPath, then upload streams it over a socket and message 4 hands the image URL to the
 * page. compressPath, newName, imagePaths and cameraUri are set before a picker starts and read
 * when its result arrives.
 */
package com.example.zilayout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.FileUtils;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.Util;
import com.example.zxing.activity.CaptureActivity;
import com.cyrofen.ulifeshop.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContactInterface so the photo-source dialog opened by UploadImgs can report the
 * user's choice back through doBackByTel.
 */
public class GuangDaPayActivity extends Activity implements DialogManager.ContactInterface {

	WebView web;
	ImageView image_guan, image_hui;
	TextView text;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	/**
	 * tijiao is written by the request thread and read by handler case 3 after message 3 arrives;
	 * the other strings are filled from preferences and intent extras in onCreate.
	 */
	String link, projectSn, tijiao, sessionId, leixing, username, uhomePassword,
			clientId, clientSecret, sn;
	private static final int RESULT_REQUEST_CODE = 4;
	private List<String> list;
	/**
	 * Set by upload to the file length divided by the 512-byte buffer plus 10; for a 2000-byte
	 * file that is 3 + 10 = 13.
	 */
	private long max;
	private Object myHtmlObject;
	/**
	 * Request code for the barcode scanner; onActivityResult accepts its answer only when the
	 * result code is 2.
	 */
	private static final int REQUESTCODE = 9;
	/**
	 * Null on a device without Bluetooth, which BleScan checks before scanning.
	 */
	final BluetoothAdapter blueadapter = BluetoothAdapter
			.getDefaultAdapter();
	Uri cameraUri;
	public static final int FILECHOOSER_RESULTCODE = 1;
	String path;
	String imagePaths;
	/**
	 * Set by doBackByTel to ULife/compress.jpg on external storage; the gallery route compresses
	 * into it, shangchuan rewrites it as the final image and upload reads it.
	 */
	String compressPath = "";
	/**
	 * Name sent to the image server and used to build the image URL: current milliseconds, an
	 * underscore, Util.m() and the source file's extension.
	 */
	String newName = "";
	String tuPianMing = "";
	String tuPianMing2 = "";
	Boolean panduan = true;
	private String newFileName;
	/**
	 * Collects the URL of every image uploaded in this activity.
	 */
	List<String> listPath = new ArrayList<String>();
	private final static int REQ_CAMERA = 2;
	private final static int REQ_CHOOSE = 3;
	int blue = 0;
	private static final int IMG_COUNT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Account values and extras must be loaded before initial, because initial ends by
		// starting the request that reads sessionId and sn.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guangdapay);
		// Mode 0 is MODE_PRIVATE.
		sharepreferences = getSharedPreferences("check", 0);
		editor = sharepreferences.edit();
		sessionId = sharepreferences.getString("sessionId", "");
		username = sharepreferences.getString("Zhanghao", "");
		uhomePassword = sharepreferences.getString("uhomePassword", "");
		clientId = sharepreferences.getString("clientId", "");
		clientSecret = sharepreferences.getString("clientSecret", "");
		leixing = this.getIntent().getStringExtra("leixing");
		sn = this.getIntent().getStringExtra("sn");
		System.out.println("WebWebWebWeb" + clientId);
		initial();
	}

	/**
	 * Binds the title and buttons, configures the WebView, registers jsObj before any page is
	 * loaded, and only then starts the payment request.
	 */
	private void initial() {
		text = (TextView) findViewById(R.id.guangdawebview_text);
		text.setText(leixing);
		image_hui = (ImageView) findViewById(R.id.guangdawebview_hui);
		image_guan = (ImageView) findViewById(R.id.guangdawebview_guanbi);
		image_hui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				web.goBack();// 退回上一次打开的网页

			}
		});
		image_guan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing history before finish leaves no back stack for a reused WebView.
				web.clearHistory();
				finish();
			}
		});
		web = (WebView) findViewById(R.id.guangdawebview_webview);
		// JavaScript must be on for the page to call jsObj or to run the javascript: URLs this
		// class loads.
		web.getSettings().setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置使用够打开窗口
		web.getSettings().setAllowFileAccess(true);// 设置支持文件流
		web.getSettings().setDomStorageEnabled(true); // 支持HTML5本地存储
		web.getSettings()
				.setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 自适应屏幕
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.setWebChromeClient(new WebChromeClient());

		// Back consumes the key only while the WebView has history; otherwise it returns false and
		// the activity's default back handling runs.
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {// 只处理返回键
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (web.canGoBack() == true) {
							web.goBack();// 返回上一个页面
							return true;
						} else {
							return false;
						}

					}
				}
				return false;
			}
		});

		myHtmlObject = getHtmlObject();
		// The page reaches the object as window.jsObj; only methods annotated @JavascriptInterface
		// are callable from script.
		web.addJavascriptInterface(myHtmlObject, "jsObj");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		Tijiao();
	}

	// 在子线程中提交支付请求
	private void Tijiao() {

		// Network I/O runs off the main thread. A non-200 status or any exception sends no
		// message, so no page is loaded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(
							"https://app.shop.example/payment/payment.jhtml?");
					List<NameValuePair> Param = new ArrayList<NameValuePair>();
					Param.add(new BasicNameValuePair("sessionId", sessionId));
					Param.add(new BasicNameValuePair("type", "payment"));
					Param.add(new BasicNameValuePair("paymentPluginId",
							"guangdaPayPlugin"));
					Param.add(new BasicNameValuePair("paymentMethodId", "1"));
					// The sn extra is sent under the form key "sns".
					Param.add(new BasicNameValuePair("sns", sn));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							Param, "utf-8");
					post.setEntity(entity);
					System.out.println("0000000+" + sn);

					HttpResponse response = client.execute(post);
					System.err.println("----****"
							+ response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						// 得到通讯后，服务端反馈的数据
						HttpEntity entity1 = response.getEntity();
						tijiao = EntityUtils.toString(entity1, "utf-8");
						System.out.println("seTtlementseTtlement++" + tijiao);

						// obj carries the body, but handler case 3 reads the tijiao field
						// directly.
						Message message = new Message();
						message.obj = tijiao;
						message.what = 3;

						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@JavascriptInterface
	private Object getHtmlObject() {
		// WebView calls these methods on its own bridge thread, not the main thread.
		Object insertObj = new Object() {
			// 识别调用系统电话
			@JavascriptInterface
			public void CallPhone(String phone) {// 打电话方法
				// Shows a confirm dialog; only its callBackByTel starts ACTION_CALL with a tel:
				// URI, while doBackByTel does nothing here.
				DialogManager.showContactDialogDianhua(GuangDaPayActivity.this,
						"确定拨打: " + phone, "取消", "确定",
						new DialogManager.ContactInterface() {
							@Override
							public void doBackByTel(int tel) {

							}

							@Override
							public void callBackByTel() {
								Intent intentCall = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
												+ phone));
								startActivity(intentCall);
							}

						});
			}

			// 扫描
			@JavascriptInterface
			public void Scan(String str) {
				Intent intent1 = new Intent(GuangDaPayActivity.this,
						CaptureActivity.class);
				// The scanned text comes back in onActivityResult under the extra "result".
				startActivityForResult(intent1, REQUESTCODE);
				System.out.println("asdasdasd");
			}

			// 蓝牙扫描
			@JavascriptInterface
			public void BleScan(String str) {
				System.out.println("蓝牙扫描");
				// No adapter shows a toast; a disabled adapter asks the user to enable it and
				// starts the scan 3 seconds later whatever the answer; an enabled one scans at
				// once.
				if (blueadapter == null) {
					MyToast.showToast(GuangDaPayActivity.this, "不支持蓝牙功能", 0,
							1, R.drawable.tanhao);
				} else {
					if (!blueadapter.isEnabled()) {
						Intent enabler = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivity(enabler);
						new Handler().postDelayed(new Runnable() {
							@Override
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
							public void run() {
								blueadapter.startLeScan(callback);
							}
						}, 3000);
					} else {
						blueadapter.startLeScan(callback);
					}
				}
			}

			// 上传图片
			@JavascriptInterface
			public void UploadImgs(int requestCode) {
				System.out.println("图片上传");
				// Offers camera or album; the activity is the listener, so the choice arrives in
				// doBackByTel. requestCode is not read.
				DialogManager.showYijianDialog(
						GuangDaPayActivity.this,
						"相机拍摄",
						"手机相册",
						GuangDaPayActivity.this);
			}
		};
		return insertObj;
	}

	@JavascriptInterface
	private void scanBle(String str) {
		// Calls the page's scanBle function with str placed inside single quotes.
		web.loadUrl("javascript:scanBle('" + str + "')");
	}

	@JavascriptInterface
	private void uploadImgsBack(String str) {
		// Called from handler case 4 on the main thread with the uploaded image URL.
		web.loadUrl("javascript:uploadImgsBack('" + str + "')");
	}

	// Android调用系统多媒体
	@Override
	@JavascriptInterface
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Branch order matters: scanner result code 2 is tested first, a cancel of any request
		// sends message 11 and stops, and only then are camera and gallery results handled by
		// request code.
		super.onActivityResult(requestCode, resultCode, data);
		// 返回条形码
		if (resultCode == 2) {
			if (requestCode == REQUESTCODE) {
				String result = data.getStringExtra("result");
				if (!result.equals("")) {
					// JSONObject.quote escapes the text into a quoted string literal, so quotes or
					// backslashes in the barcode cannot break the script call. An empty result is
					// ignored.
					web.loadUrl("javascript:receiveFromHtml(" + JSONObject.quote(result) + ")");
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (Activity.RESULT_CANCELED == resultCode) {
			handler.sendEmptyMessage(11);
			return;
		} else if (requestCode == REQ_CAMERA) {
			// The camera wrote full size to imagePaths; afterOpenCamera compresses it and sets
			// newName, then shangchuan loads the original through cameraUri.
			afterOpenCamera();
			shangchuan(cameraUri);
		} else if (requestCode == REQ_CHOOSE) {
			// Returns the compressed copy's URI, or null for an unsupported or unresolved image,
			// which shangchuan turns into message 11.
			Uri choseUri = afterChosePic(data);
			shangchuan(choseUri);
		}
	}

	@Override
	public void doBackByTel(int tel) {
		// 1 means camera, any other value the gallery.
		if (tel == 1) {
			openCarcme();
		} else {
			chosePic();
		}
		// Assigned after the picker is launched, which works because startActivityForResult
		// returns at once and the result arrives later.
		compressPath = Environment.getExternalStorageDirectory().getPath()
				+ "/ULife";
		new File(compressPath).mkdirs();
		compressPath = compressPath + File.separator + "compress.jpg";
	}

	@Override
	public void callBackByTel() {
	}

	// 使用系统图库
	private void chosePic() {
		// Deletes whatever compressPath names now; on a repeat pick that is the previous upload's
		// compressed file.
		FileUtils.delFile(compressPath);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); // 查看类型
		// 调用系统图库
		Intent wrapperIntent = Intent.createChooser(intent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	// 打开照相模式
	private void openCarcme() {
		String externalStorageState = Environment.getExternalStorageState();
		System.out.println("ok--------------");

		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("no");
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Unique name: ULife/<milliseconds><Util.m()>.jpg.
			imagePaths = Environment.getExternalStorageDirectory().getPath() // 返回用户home目录路径(sd卡路径)
					+ "/ULife/"
					+ System.currentTimeMillis()
					+ Util.m() + ".jpg";
			File file = new File(imagePaths);
			// Creates the ULife folder on first use, or removes a leftover file of the same name.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			} else if (file.exists()) {
				file.delete();
			}
			cameraUri = Uri.fromFile(file);
			// Passing an output URI makes the camera save the full-size photo there instead of
			// returning a thumbnail.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); // 将拍取的照片保存到指定URI
			startActivityForResult(openCameraIntent, REQ_CAMERA);
		} else {
			Toast.makeText(GuangDaPayActivity.this, "请确认已经插入SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void afterOpenCamera() {
		File f = new File(imagePaths);
		String path = f.getPath();
		// Last path segment, e.g. "/sdcard/ULife/123.jpg" gives "123.jpg".
		newFileName = (String) path.subSequence(path.lastIndexOf("/") + 1,
				path.length());
		FileUtils.compressFile(f.getPath(), compressPath);
		String fileName = f.getName().substring(0,
				f.getName().lastIndexOf("."));
		String fileExt = f.getName().substring(f.getName().lastIndexOf("."));
		newName = System.currentTimeMillis() + "_" + Util.m() + fileExt;
	}

	/**
	 * Looks up the picked image's file path through MediaStore's DATA column. A null cursor, a
	 * null path or an extension other than .png, .PNG, .jpg or .JPG shows a toast and returns
	 * null; ".jpeg" is rejected too.
	 */
	private Uri afterChosePic(Intent data) {
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		System.out.println("proj.length" + proj.length);
		for (int i = 0; i < proj.length; i++) {
			System.out.println("--" + proj[i]);
		}
		// managedQuery ties the cursor's lifetime to the activity.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null) {
			Toast.makeText(this, "上传的图片仅支持png和jpg格式1", Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		int colum_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		final String imgPath = cursor.getString(colum_index);
		// 只接受png和jpg图片
		if (imgPath != null
				&& (imgPath.endsWith(".png") || imgPath.endsWith(".PNG")
						|| imgPath.endsWith(".jpg") || imgPath.endsWith(".JPG"))) {
			newFileName = (String) imgPath.subSequence(
					imgPath.lastIndexOf("/") + 1, imgPath.length());
			// Compresses into compressPath; the returned URI points at that copy, not the gallery
			// original.
			File f = FileUtils.compressFile(imgPath, compressPath);
			String fileName = newFileName.substring(0,
					newFileName.lastIndexOf("."));
			String fileExt = newFileName.substring(newFileName
					.lastIndexOf("."));
			newName = System.currentTimeMillis() + "_" + Util.m() + fileExt;
			if (f != null)
				return Uri.fromFile(f);
			else
				return null;
		}
		else {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式2", Toast.LENGTH_SHORT)
					.show();
			return null;
		}
	}

	/**
	 * 图片上传
	 * 
	 * @param uri
	 */
	public void shangchuan(Uri uri) {
		// Null gives message 11. Otherwise the image is decoded downsampled, turned upright from
		// its EXIF tag, copied into the system gallery, written as PNG over compressPath, and
		// uploaded on a worker thread while a loading dialog shows.
		if (uri != null) {
			System.out.println("7777777888888888//////" + uri.toString());
			Bitmap r = null;
			try {
				File f = getFileFromMediaUri(this, uri);
				r = getBitmapFormUri(this, Uri.fromFile(f));
				// Orientation is read from the file on disk because the decoded bitmap carries no
				// EXIF data.
				r = rotateBitmapByDegree(r, getBitmapDegree(f.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(11);
				return;
			}
			// insertImage adds the bitmap to the system gallery; path keeps that copy's file path.
			this.path = ImageTool.getImageAbsolutePath(this, Uri
					.parse(MediaStore.Images.Media.insertImage(
							this.getContentResolver(), r, null, null)));

			// Deleting first ensures upload sends only the bytes just written.
			File f = new File(compressPath);
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				r.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stays open until handler case 4 or uploadFailed dismisses DialogManager.dialog.
			DialogManager.showJiaZaiDialog(this, this);
			// 开辟新线程实行上传
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// upload blocks on the socket, so it cannot run on the main thread; both
						// failures end in uploadFailed.
						upload();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						uploadFailed();
					} catch (IOException e) {
						e.printStackTrace();
						uploadFailed();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(11);
		}
	}

	private void uploadFailed() {
		// Posting to the handler moves the dismiss onto the main thread; the page gets no callback
		// on failure.
		handler.post(new Runnable() {
			@Override
			public void run() {
				DialogManager.dialog.dismiss();
			}
		});
	}

	public static Bitmap getBitmapFormUri(Activity ac, Uri uri)
			throws FileNotFoundException, IOException {
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// The first pass reads only width and height, without allocating pixels.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		// -1 means the stream could not be decoded, so null is returned.
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;// be=1表示不缩放
		// Landscape is scaled by width, portrait by height, square never. E.g. 3264x2448: 3264/480
		// = 6.8, truncated to 6; 2448x3264: 3264/800 = 4.08, giving 4.
		if ((originalWidth > originalHeight) && (originalWidth > ww)) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (originalWidth / (float) ww);
		} else if ((originalWidth < originalHeight) && (originalHeight > hh)) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (originalHeight / (float) hh);
		}
		if (be <= 0)
			be = 1;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = be;// 设置缩放比例
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The first decode consumed the stream, so it is reopened for the real decode.
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return compressImage(bitmap);// 再进行质量压缩
	}

	/**
	 * Re-encodes as JPEG until the bytes fall to 100 KB or less, then decodes them back into a new
	 * bitmap of the same size.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Integer division keeps looping while the output is 103424 bytes (101 KB) or more. The
		// first pass re-encodes at 100, then quality drops 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other tag value or a read error
	 * gives 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
     * 旋转图片
     * 
     * @param bm
     * 
     * @param degree
     * 
     * @return Bitmap
     */

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Draws a rotated, filtered copy. On OutOfMemoryError the original is returned; the source
		// is recycled only when a distinct bitmap was created, so a returned source stays usable.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	public static File getFileFromMediaUri(Context context, Uri uri) {
		if (uri.getScheme().toString().compareTo("content") == 0) {
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String filePath = cursor.getString(column_index);
				cursor.close();

				if (filePath != null) {
					return new File(filePath);
				}
			}
		} else if (uri.getScheme().toString().compareTo("file") == 0) {
			return new File(uri.toString().replace("file://", ""));
		}

		return null;
	}

	/**
	 * Sends one image over TCP to port 8000: writeUTF name with its 2-byte length prefix, then the
	 * length as an 8-byte long, then the raw bytes. Progress goes out as message 5 and completion
	 * as message 4 with newName.
	 */
	public void upload() throws UnknownHostException, IOException {
		Socket socket = new Socket("img.shop.example", 8000);
		File file = new File(compressPath);
		int length = (int) file.length();
		System.out.println("文件长度:" + compressPath + "length:" + length);

		System.out.println("建立socket链接");
		// 1、读取本地压缩后的图片
		DataInputStream dis = new DataInputStream(new BufferedInputStream(
				new FileInputStream(compressPath)));
		// 2、获取输出流，向服务器端发送信息
		DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		// 先发送文件名
		dos.writeUTF(newName);
		System.out.println("建立socket链接" + newName);
		dos.flush();
		// 再发送文件长度
		dos.writeLong(file.length());
		dos.flush();
		// 3、读取源文件、上传到服务器
		int bufferSize = 512;
		byte[] buf = new byte[bufferSize];
		int n = 0, i = 0;
		max = file.length() / bufferSize + 10;
		// One progress message per read of up to 512 bytes; i counts them.
		while ((n = dis.read(buf)) != -1) {
			dos.write(buf, 0, n);

			// 通知进度条
			Message msg1 = new Message();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("progress", ++i);
			msg1.setData(bundle1);
			msg1.what = 5;
			handler.sendMessage(msg1);
		}
		// 4、关闭资源
		dos.flush();
		dis.close();
		socket.close();
		// 通知进度条
		for (int j = 10; j >= 0; j--) {
			try {
				Thread.sleep(300);
				Message msg1 = new Message();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("progress", ++i);
				msg1.setData(bundle1);
				msg1.what = 5;
				handler.sendMessage(msg1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.out.println("文件传输完成");
		Bundle b = new Bundle();
		b.putString("newName", newName);
		System.out.println("文件传输完成" + newName);
		Message msg = new Message();
		msg.setData(b);
		msg.what = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the WebView and dialogs.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 3:
				try {
					// A "result" of "true" builds the login URL and loads it; any other value
					// shows the server's "content" text. A missing key throws JSONException, which
					// is caught, and nothing is shown.
					JSONObject json = new JSONObject(tijiao.toString());
					
					String resUlt = json.getString("result");
					if (resUlt.equals("true")) {
						projectSn = json.getString("projectSn");
						// Only the password and client secret go through Uri.encode; sn, phone,
						// clientId and projectSn are appended as they are.
						String link = "https://bank.shop.example/bankPay/bankLogin.jhtml"
								+ "?sn="+json.getString("sn") + "&phone=" + username + "&password="
								+ Uri.encode(uhomePassword) + "&clientId=" + clientId
								+ "&clientSecret=" + Uri.encode(clientSecret) + "&projectSn="
								+ projectSn;
						System.out.println("***********" + projectSn);
						web.loadUrl(link);
					} else {
						String conTent = json.getString("content");
						MyToast.showToast(GuangDaPayActivity.this, conTent, 0,
								1, R.drawable.tanhao);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// Public URL is a fixed prefix plus the newName the socket upload sent.
				tuPianMing = "https://img.shop.example/images/upload_mobile/"
						+ msg.getData().getString("newName");
				panduan = false;
				listPath.add(tuPianMing);
				System.out.println("tuPianMing" + tuPianMing);
				DialogManager.dialog.dismiss();
				uploadImgsBack(tuPianMing);
				break;

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * On the first advertisement received it passes the device's hardware address to the page's
	 * scanBle function, then stops the scan.
	 */
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name= device.getAddress();
			Log.d("BLE", "getAddress：" + name);
			scanBle(name);
			blueadapter.stopLeScan(callback);
		}
	};

}
