/*
 * Helpers for reading server JSON with fallback values, building server URLs, resolving a content
 * Uri to a file path and classifying characters. The JSON readers call isObjectNull first, so a
 * missing key, an empty string or the text "null" is handled like a failed read. getInstance hands
 * out one lazily created shared instance, though the implicit public constructor still allows
 * direct construction.
 */
package com.pridenor.easyrent.Utils.CommonUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pridenor.easyrent.Constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    //单例
    private static CommonUtils sharedInstance;
    //单例方法
    public static CommonUtils getInstance()
    {
        // Locking on the class makes the null check and the creation atomic, so concurrent first
        // calls get the same instance.
        synchronized (CommonUtils.class) {
            if (sharedInstance == null) {
                sharedInstance = new CommonUtils();
            }
        }
        return sharedInstance;
    }

    //获取json的key对应的Number对象 默认返回整型
    public Number numberObject(JSONObject jsonObject, String key, boolean issucces){
        return numberObject(jsonObject,key,issucces,false);
    }

    //获取json的key对应的Number对象
    public Number numberObject(JSONObject jsonObject, String key, boolean issucces ,boolean isreturndouble){
        Number returnnum;
        if(isObjectNull(jsonObject,key)){
            // Empty or missing values give 0 when issucces is true and -999 otherwise; for
            // example, a key holding "" with issucces false returns -999.
            returnnum = issucces?0:-999;
            return returnnum;
        }
        else{
            try {
                if(isreturndouble){
                    returnnum = jsonObject.getDouble(key);
                }else{
                    // getInt coerces numeric strings and truncates doubles, so 3.7 reads as 3; a
                    // non-numeric value throws and lands in the sentinel branch below.
                    returnnum = jsonObject.getInt(key);
                }
                return returnnum;

            }catch (JSONException e){
                returnnum =  issucces?0:-999;
                return returnnum;
            }
        }
    }

    //获取string对象
    public String stringObject(JSONObject jsonObject, String key){
        // An empty, missing or "null" value comes back as the "##" marker rather than null, so
        // callers compare against that string.
        if(isObjectNull(jsonObject,key)) return "##";
        try {
            return jsonObject.getString(key);
        }catch (JSONException e){
            return "##";
        }
    }

    //判断相应的json对象是否为空,
    public boolean isObjectNull(JSONObject jsonObject, String key) {
        try {
            // get throws for an absent key, and the value's text form is tested so that
            // JSONObject.NULL, whose toString is "null", counts as empty.
            String result = jsonObject.get(key).toString();
            if(result != null && !result.equals("") && !result.equals("null"))
                return false;
        } catch (JSONException e) { }
        return true;
    }

    //拼接服务器地址
    public String URLString (String originURL){
        return Constants.BASE_URL + originURL;
    }

    //生成http地址的url和port
    public String httpUrl(String httpsurl){
        String httpurl = httpsurl.replace("https","http");
        // https端口8175替换为http端口8176
        return httpurl.replace("8175","8176");
    }

    //根据Uri获取文件路径
    public static String getFilePathByUri_BELOWAPI11(Uri uri, Context c) {
        String path = null;
        // Only content Uris are queried; a file Uri or any other scheme returns null.
        if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = c.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the provider has no DATA column, which leaves
                    // path null.
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    public boolean isEmojiCharacter(char c) {
        return !((c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD)
                || ((c >= 0x20) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF)));
    }

}
