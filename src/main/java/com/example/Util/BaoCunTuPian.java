/*
 * Writes bitmaps as timestamp-named PNG files in a folder on external storage and asks the media
 * scanner to index them. It also removes a file together with its MediaStore row, and renders text
 * onto a background drawable. The bitmap from textAsBitmap can be passed to saveFile, which
 * returns only the file name, relative to URL.
 */
package com.example.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.cyrofen.ulifeshop.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 保存图片，可以分享同时在后面写上文字
 */
public class BaoCunTuPian {



    //文件保存路径
    public final String URL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/YouJiaZhuShou";

    Context mContext;
    public BaoCunTuPian(Context context){
        mContext = context;
    }

    /**
     * 保存文件，设置需要保存的信息
     */
    public String saveFile(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 50 is ignored.
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] byteArray = baos.toByteArray();

        File file = new File(URL);
        if (!file.exists()) {
            // mkdir creates only the last folder; if it cannot, opening the stream below throws
            // and null is returned.
            file.mkdir();
        }
        Calendar calendar = new GregorianCalendar();

        // Names have one-second resolution: 14 digits followed by ".png".
        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date svae_time = calendar.getTime();

        String save_time = dfs.format(svae_time);

        File file2 = new File(file, save_time +".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file2);
            outputStream.write(byteArray, 0, byteArray.length); // 写入
            outputStream.flush();// 刷新
            // Broadcasting the scan request makes the new file visible to gallery apps through
            // MediaStore.
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file2);
                intent.setData(uri);

                mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return  save_time +".png";
    }


    public void deleteSingleFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        // Runs even when no file existed, removing any MediaStore row whose _data column equals
        // the given full path.
        mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath});
    }


    /** 根据String型的文字得到图片
     * @param text      要绘制的文字
     * @param textSize  文字大小
     * @param context   上下文环境
     * @return 绘制了文字的图片
     */
    public  Bitmap textAsBitmap(String text, float textSize, Context context) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(R.color.FenXiang));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        int with = 420;

        StaticLayout layout = new StaticLayout(text, textPaint, with, Layout.Alignment.ALIGN_NORMAL, 1.3F, 0.0F, true);
        Bitmap bm1 = BitmapFactory.decodeResource(context.getResources(),R.drawable.bg);// 得到原图
        // The background is stretched to 40 px wider and 150 px taller than the text, so a 420x200
        // layout gives a 460x350 bitmap.
        Bitmap bitmap = Bitmap.createScaledBitmap(bm1.copy(Bitmap.Config.ARGB_8888, true), 40 + layout.getWidth(),  150 + layout.getHeight(),  true);


        Canvas canvas = new Canvas(bitmap);

        // Offsets the text 30 px right and 50 px down, leaving 10 px to its right and 100 px
        // below.
        canvas.translate(30, 50);
        layout.draw(canvas);
        Log.d("textAsBitmap", String.format("1:%d %d", new Object[]{Integer.valueOf(layout.getWidth()), Integer.valueOf(layout.getHeight())}));
        return bitmap;
    }
}
