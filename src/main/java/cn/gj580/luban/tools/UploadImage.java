/*
 * Describes one image to upload: its file, a crop rectangle, a rotation and a flag for whether it
 * is a header photo. Building the object reads only the image bounds so the crop starts as the
 * full picture at (0, 0). Each prepare method builds the same multipart form and queues it on the
 * application's Volley queue. One reports through onSendFinish and the other completes a
 * RequestFuture for UploadFileList.
 */
package cn.gj580.luban.tools;

import android.graphics.BitmapFactory;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;

/**
 * 上传图片
 *
 */
public class UploadImage {

    private LuBanApplication app;

    private File file;

    /**
     * Stores the crop as x, y, width and height, in that order; getXywh returns this same array,
     * so edits made through it change the next upload.
     */
    private int[] xywh = new int[4];

    /**
     * When false, the form gets an extra isOther=yes field.
     */
    private boolean isHeader;

    /**
     * Sent as is in the cropDim field; no range check or conversion happens here.
     */
    private int rotate = 0;

    public UploadImage(String path) {
        init(path, false);
    }

    public UploadImage(String path, boolean isHeader) {
        init(path, isHeader);
    }

    /**
     * 初始化
     *
     * @param path     path
     * @param isHeader false是目标图片或照片
     */
    private void init(String path, boolean isHeader) {
        app = LuBanApplication.getAppInstance();
        file = new File(path);
        decodeThumbBitmapForFile(path);
        this.isHeader = isHeader;
    }

    private void decodeThumbBitmapForFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size without allocating pixels; if the file
        // cannot be decoded, width and height come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        xywh[2] = options.outWidth;
        xywh[3] = options.outHeight;
    }

    /**
     * 返回图片
     *
     * @return Image File
     */
    public File getFile() {
        return file;
    }

    /**
     * 获取解码坐标
     *
     * @return xyhw[0]x, [1]y, [2]w, [3]h
     */
    public int[] getXywh() {
        return xywh;
    }

    /**
     * 设置解码坐标
     *
     * @param x x
     * @param y y
     * @param w w
     * @param h h
     */
    public void setXywh(int x, int y, int w, int h) {
        xywh[0] = x;
        xywh[1] = y;
        xywh[2] = w;
        xywh[3] = h;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * 开始上传
     *
     * @throws java.io.FileNotFoundException
     */
    public void prepare() throws FileNotFoundException {
        List<Part> partList = new ArrayList<Part>();
        partList.add(new StringPart("sessionID", app.getSessionToken().getSessionID()));
        // With x=0, y=0, width 800, height 600 and rotate 90, this gives
        // {"x":0,"y":0,"width":800,"height":600,"rotate":90}.
        partList.add(new StringPart("cropDim", "{\"x\":" + xywh[0] + ",\"y\":" + xywh[1] + ",\"width\":" + xywh[2] + ",\"height\":" + xywh[3] + ",\"rotate\":" + rotate + "}"));
        if (!isHeader) {
            partList.add(new StringPart("isOther", "yes"));
        }
        partList.add(new FilePart("userPhoto", file));
        MultipartRequest profileUpdateRequest = new MultipartRequest(Config.UPDATAPICTURE,
                partList.toArray(new Part[partList.size()]),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        L.i("MultipartRequest", "" + response);
                        // Success passes the raw response text, and the error listener below
                        // passes null, so onSendFinish sees null for every failure.
                        onSendFinish(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.w("MultipartRequest", error.getMessage(), error);
                        onSendFinish(null);
                    }
                });
        // Each attempt times out after 10 seconds, with up to 3 retries; a backoff multiplier of
        // 1.0 keeps the timeout the same each time.
        profileUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        // Queuing is the last step, so if the method throws, no request has been added.
        app.addToRequestQueue(profileUpdateRequest);
    }

    void prepare(RequestFuture<String> future) throws FileNotFoundException{
        List<Part> partList = new ArrayList<Part>();
        partList.add(new StringPart("sessionID", app.getSessionToken().getSessionID()));
        partList.add(new StringPart("cropDim", "{\"x\":" + xywh[0] + ",\"y\":" + xywh[1] + ",\"width\":" + xywh[2] + ",\"height\":" + xywh[3] + ",\"rotate\":" + rotate + "}"));
        if (!isHeader) {
            partList.add(new StringPart("isOther", "yes"));
        }
        partList.add(new FilePart("userPhoto", file));
        MultipartRequest profileUpdateRequest = new MultipartRequest(Config.UPDATAPICTURE,
                partList.toArray(new Part[partList.size()]),
                future, future);
        profileUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        app.addToRequestQueue(profileUpdateRequest);
    }

    /**
     * 请求开始
     */
    public void start(){
        // Starts the application's request queue; requests already added wait in it until the
        // queue is running.
        app.getRequestQueue().start();
    }

    /**
     * 上传完成回调函数
     *
     * @param data 请求返回的数据
     */
    protected void onSendFinish(String data) {

    }
}
