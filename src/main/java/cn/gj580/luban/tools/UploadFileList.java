/*
 * Uploads a batch of images one after another on a background thread, then reports the results
 * once on the thread that called start. addUpload fills the list and start runs the uploads
 * through each image's blocking request future. After the last image, a Handler message calls
 * sendFinish, which subclasses override to get the results.
 */
package cn.gj580.luban.tools;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.android.volley.toolbox.RequestFuture;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Upload files list
 *
 */
public class UploadFileList {

    List<UploadImage> uploadList = new ArrayList<>();

    /**
     * Holds one entry per image, in upload order; a failed upload adds null, so the list size
     * always equals the number of images tried.
     */
    List<String> results = new ArrayList<>();

    /**
     * Counts only images whose upload threw FileNotFoundException; other failures show up only as
     * null results.
     */
    int fileNotFoundCount;

    /**
     * 添加图片
     *
     * @param up
     */
    public void addUpload(UploadImage up) {
        if (up != null){
            uploadList.add(up);
        }
    }

    /**
     * 添加图片
     *
     * @param ups
     */
    public void addUpload(UploadImage[] ups) {
        // A null array throws, while null elements are skipped.
        for (UploadImage up : ups) {
            if (up != null){
                addUpload(up);
            }
        }
    }

    /**
     * 开始上传
     */
    @SuppressLint("HandlerLeak")
    public void start() {
        // The no-argument Handler binds to the calling thread's Looper, so start must be called
        // from a thread that has one, such as the main thread; the message's what value is
        // ignored.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                sendFinish(results, fileNotFoundCount);
            }
        };
        Thread thread = new Thread(){
            @Override
            public void run() {
                for (UploadImage up : uploadList) {
                    String result = null;

                    try {
                        RequestFuture<String> future = RequestFuture.newFuture();
                        up.prepare(future);
                        // Blocks the worker until the request succeeds or fails; a network error
                        // arrives as ExecutionException and leaves the result null.
                        result = future.get();
                    } catch (FileNotFoundException e) {
                        fileNotFoundCount++;
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    results.add(result);
                }
                // Posted only after every image has been tried; results and the count are not
                // cleared, so a second start appends to them.
                mHandler.sendEmptyMessage(0X0a);
            }
        };
        thread.start();
    }

    /**
     * 全部上传完毕
     *
     * @param results List<String>
     * @param fileNotFoundCount int
     */
    protected void sendFinish(List<String> results, int fileNotFoundCount){

    }
}
