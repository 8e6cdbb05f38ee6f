/*
 * Turns calls carrying plain string parameters into Android actions and writes each call to
 * standard output through CallFunctionLog. SavePhotoToMobileAlbum splits its parameter into a
 * directory and a file name. When both parts are non-empty it passes them to SavePhotoToAnroid.
 * That method decodes the image and hands it, with MainActivity's application context, to
 * ScreenShotListenManager.saveBmp2Gallery.
 */
package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrolia.distribution.MainActivity;

public class AOSNativeAdapter {
    private static final String TAG = "AOSNativeAdapter";

    /**
     * Starts false and is read through GetScreenShotValue; nothing in this class assigns it.
     */
    protected static boolean isScreenShot = false;
    public static boolean GetScreenShotValue() {
        return isScreenShot;
    }

    public static void CallFunctionLog(String scriptName, String functionName, String parameters) {
        System.out.println(scriptName+":"+functionName+":"+parameters);
    }

    protected static void SavePhotoToAnroid(String filePath, String fileName) {
        CallFunctionLog(TAG, "SavePhotoToAnroid",filePath+"/"+fileName);
        // MainActivity.context must already be set, or this line fails before any decoding.
        Context context = MainActivity.context.getApplicationContext();
        // The image is read from filePath/fileName, and fileName also names the gallery copy. A file
        // that cannot be decoded gives null, and then nothing is saved.
        Bitmap imgBit = BitmapFactory.decodeFile(filePath + "/" + fileName);
        System.out.println("==================================imgBit__:"+imgBit);
        if (imgBit != null) {
            ScreenShotListenManager.saveBmp2Gallery(context, imgBit, fileName);
        }
    }

    /**
     * 保存图片到手机系统相册
     */
    public static void SavePhotoToMobileAlbum(String sParameter) {
        CallFunctionLog(TAG, "SavePhotoToMobileAlbum", sParameter);
        String filePath = "";
        String fileName = ""; //文件名。 例如 image.jpg
        // The parameter must be "directory name", for example "/sdcard/Pictures image.jpg", which
        // gives filePath "/sdcard/Pictures" and fileName "image.jpg". Tokens after the second are
        // ignored, and a single token leaves both strings empty.
        String[] strArray = sParameter.split(" ");
        if(strArray.length >= 2) {
            filePath = strArray[0];
            fileName = strArray[1];
        }
        System.out.println("=======filePath___:"+filePath);
        System.out.println("=======fileName___:"+fileName);
        if (!filePath.isEmpty() && !fileName.isEmpty()) {
            SavePhotoToAnroid(filePath, fileName);
        }

    }
}
