package cn.gj580.luban.tools;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 接口回调基类：成功的 JSON 应答交给 doComplete，失败和取消提示用户
 */
public abstract class QQBaseUIListener implements IUiListener {

    protected Context context;

    public QQBaseUIListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        if (response instanceof JSONObject && ((JSONObject) response).optInt("ret", -1) == 0) {
            doComplete((JSONObject) response);
        } else {
            onError(new UiError(-1, "QQ返回数据异常", String.valueOf(response)));
        }
    }

    protected abstract void doComplete(JSONObject values);

    @Override
    public void onError(UiError e) {
        NormalTools.toastHint(context, "QQ接入失败:" + e.errorMessage);
    }

    @Override
    public void onCancel() {
        NormalTools.toastHint(context, "QQ登录已取消");
    }
}
