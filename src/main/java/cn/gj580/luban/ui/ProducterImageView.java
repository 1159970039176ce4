/*
 * Volley NetworkImageView that takes over touch handling. A press records the raw screen
 * coordinates, and a move with two pointers measures the distance between them. Move events are
 * passed on to the superclass handler, while every other action is reported as handled.
 */
package cn.gj580.luban.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.android.volley.toolbox.NetworkImageView;

public class ProducterImageView extends NetworkImageView {
    public ProducterImageView(Context context) {
        super(context);
    }

    /**
     * Hold -1 until the first press records raw coordinates.
     */
    float last_x = -1;
    float last_y = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float basevalue = 0;
        // getAction keeps pointer-index bits, so only plain down and move match here. Returning
        // true for down keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            last_x = event.getRawX();
            last_y = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 2) {
                //得到2个手指的坐标获取他们之间的距离
                //以下是获取2点之间的距离
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                // E.g. fingers 30 px apart horizontally and 40 px vertically give a distance of
                // 50.
                float value = (float) Math.sqrt(x * x + y * y);// 2点间的距离
                if (basevalue != 0 && ((value - basevalue) >= 10 || (value - basevalue) <= 10)) {
                    float scale = value / basevalue;// 得到放大的缩放倍数
                }
            }
            // Only move events reach the superclass handler.
            return super.onTouchEvent(event);
        }
        return true;
    }
}
