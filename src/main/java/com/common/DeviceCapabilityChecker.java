/*
 * Finds a "bestAPI" string for the current device model in an XML list of Device elements. Creator
 * builds the single instance once. The constructor records Build.MODEL, then reads
 * config/device_capability under the app's external files directory if it exists, or else the
 * packaged xml resource device_capability. Each parser scans start tags and stops at the first
 * Device whose name equals the model. GetDeviceCapability and GetDeviceModelName read that
 * instance, so Creator must run before them.
 */
package com.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xmlpull.v1.XmlPullParser;

public class DeviceCapabilityChecker {
    private static final String TAG = "DeviceCapabilityChecker" ;

    private String mDeviceName;
    /**
     * Stays null when no Device entry matches the model, and becomes "UNKNOWN" when reading or
     * parsing fails.
     */
    private String mBestAPI;

    /**
     * Assigned once by Creator. Until then getInstance returns null, and later Creator calls
     * ignore their context.
     */
    private static DeviceCapabilityChecker _instance = null;

    public static DeviceCapabilityChecker getInstance() { return _instance; }

    public static DeviceCapabilityChecker Creator(Context context) {
        if (_instance == null) {
            _instance = new DeviceCapabilityChecker(context);
        }
        return _instance;
    }

    public String getDeviceName() { return mDeviceName; }

    public String getBestAPI() { return mBestAPI; }

    DeviceCapabilityChecker(Context context) {


        mDeviceName = android.os.Build.MODEL;
        File filedir = context.getExternalFilesDir("");
        // The external file, which has no extension, takes precedence over the bundled resource
        // when both exist.
        File file = new File(filedir+"/config/device_capability");

        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
                mBestAPI = "UNKNOWN";
                return;
            }
            InitFromFile(fis);
        } else {
            InitFromRes(context);
        }


    }

    private void InitFromRes (Context context){
        // Resolves res/xml/device_capability by name at runtime, not through a generated R field.
        int id = context.getResources().getIdentifier(
                "device_capability",
                "xml",
                context.getPackageName());
        XmlResourceParser xmlParser =
                context.getResources().getXml(id);

        // Try-with-resources closes the parser on every exit, including the early return on a
        // match.
        try (xmlParser) {
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlParser.getName();
                        if ("Device".equals(nodeName)) {
                            String name = xmlParser.getAttributeValue(null, "name");
                            String bestAPI = xmlParser.getAttributeValue(null, "bestAPI");
                            // Example: with MODEL "M", <Device name="M" bestAPI="B"/> sets
                            // mBestAPI to "B" and ends parsing, so later entries for the same
                            // model are ignored. A Device without a name attribute makes name
                            // null, and the resulting exception sets "UNKNOWN".
                            if (name.equals(getDeviceName())) {
                                mBestAPI = bestAPI;
                                return;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlParser.next();

            }
        }catch (Exception ex) {
            Log.i("DeviceCapabilityChecker", "device_capability initFromRes error: " + ex.getMessage());
            mBestAPI = "UNKNOWN";
        }
    }

    private void InitFromFile (FileInputStream fis){

        // Closing the stream here also covers the early return taken when a match is found.
        try (fis) {

            XmlPullParser parser = Xml.newPullParser();
            // The file is always decoded as UTF-8, whatever its XML declaration says.
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if ("Device".equals(nodeName)) {
                            String name = parser.getAttributeValue(null, "name");
                            String bestAPI = parser.getAttributeValue(null, "bestAPI");
                            if (name.equals(getDeviceName())) {
                                mBestAPI = bestAPI;
                                return;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();

            }
        }catch (Exception ex) {
            Log.i("DeviceCapabilityChecker", "device_capability initFromRes error: " + ex.getMessage());
            mBestAPI = "UNKNOWN";
        }
    }

    public static String GetDeviceCapability(){
        System.out.println("------------------------GetDeviceCapability-------------------------------------");
        // Throws NullPointerException if Creator has not run yet.
        return DeviceCapabilityChecker.getInstance().getBestAPI();
    }

    public static String GetDeviceModelName(){
        System.out.println("------------------------GetDeviceModelName-------------------------------------");
        return DeviceCapabilityChecker.getInstance().getDeviceName();
    }
}
