/*
 * Lets the logged-in user rate and comment on one order, then marks that order as evaluated on the
 * server. The order arrives through the shared app.data slot, or from saved state after the
 * activity is rebuilt. Pressing the submit button opens a confirm dialog, and judge() checks the
 * input. orderEvaluate() then sends the evaluation as request tag 1. When it succeeds,
 * requestSuccess chains setOrderState() as tag 2, and that success updates the local order and
 * closes the screen. Whether the user is the order's owner (isOwer()) decides who receives the
 * evaluation and which status flag is set.
 */
package cn.gj580.luban.activity.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.ConfirmDialog;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateActivity extends BaseActivity {

    LuBanApplication app;

    private TextView textView;
    private RatingBar rationBar;
    private EditText editext;
    private Button button;
    /**
     * The order being evaluated; orderEvaluate, setOrderState and requestSuccess all call methods
     * on it.
     */
    OrderInformation orderInformation;
    int success = 0;
    /**
     * Stays 0 until the status update (tag 2) succeeds and then becomes 1, so judge() rejects a
     * second submission.
     */
    int isChecek = 0;
    Intent intent;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluate);
        intent = getIntent();
        app = LuBanApplication.getAppInstance();
        // 重建时 app.data 已被清空，订单从保存的状态里取回
        orderInformation = savedInstanceState == null ? (OrderInformation) app.data
                : (OrderInformation) savedInstanceState.getSerializable("order");
        setProgressType(true);
        // The shared slot is cleared once read; from here on the order lives only in this activity
        // and its saved state.
        app.data=null;
        findView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because app.data was cleared in onCreate, so a rebuilt activity could not find
        // the order anywhere else.
        outState.putSerializable("order", orderInformation);
    }

    private void findView() {
        // The back control is a TextView that shows a glyph from the icon font, not an image.
        Typeface icon =  NormalTools.getIconTypeface(getApplicationContext());
        textView = (TextView) findViewById(R.id.order_evaluate_back);
        textView.setTypeface(icon);

        rationBar = (RatingBar) findViewById(R.id.order_activity_ratingBar);
        editext = (EditText) findViewById(R.id.order_activity_comment_editText);
        button = (Button) findViewById(R.id.oreder_activity_comment_button);
        // Submitting never sends directly; it always goes through the confirm dialog first.
        button.setOnClickListener(confir);
    }

    private void initView() {
        textView.setOnClickListener(bntlistener);
    }
  
    View.OnClickListener bntlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_evaluate_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    View.OnClickListener confir = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmDialog confirmDialog = new ConfirmDialog(OrderEvaluateActivity.this, new ConfirmDialog.OnClickListener() {
                @Override
                public void onClick(View v, ConfirmDialog dialog) {
                    switch (v.getId()) {
                        case ConfirmDialog.CANCLE:
                            dialog.dismiss();
                            break;
                        // The dialog is dismissed before validation, so a failed check shows its
                        // toast over the plain screen.
                        case ConfirmDialog.CONFIRM:
                            dialog.dismiss();
                            if (judge()){
                                orderEvaluate();
                            }
                            break;
                    }
                }
            });
            confirmDialog.show();
        }
    };

    /**
     * Returns false with a toast when the text is empty or the order was already evaluated.
     * Emptiness is checked first, so empty text on an evaluated order shows only the empty-text
     * hint.
     */
    private boolean judge() {

        boolean judge = true;
        L.i(getClass().getSimpleName(), "" + editext.getText() + "isChecek=" + isChecek);
        if (TextUtils.isEmpty(editext.getText())) {
            NormalTools.toastHint(getApplicationContext(), "评价的内容不能为空，请输入");
            judge = false;
        } else {
            if (isChecek == 1) {
                NormalTools.toastHint(this, "已评价不能再次评价");
                judge = false;
            }
        }
        return judge;
    }

    private void setOrderState() {
        JSONObject jso = new JSONObject();
        JSONObject dropdown = new JSONObject();
        try {
            jso.put("modelType", "order");
            // An owner sets userPingJiaStatus and anyone else sets gongJiangPingJiaStatus;
            // dropdown carries exactly one of them.
            if (orderInformation.isOwer()) {
                dropdown.put("userPingJiaStatus", 1);
            } else {
                dropdown.put("gongJiangPingJiaStatus", 1);
            }
            jso.put("dropdown", dropdown);
            jso.put("uuid", orderInformation.getUuid());
            jso.put("sessionID", app.getSessionToken().getSessionID());
            L.i("" + getClass().getSimpleName(), "" + jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag 2 sends the response to the second branch of requestSuccess.
        startRequest(Config.UPDATE, jso, true, 2);

    }

    @Override
    protected void requestSuccess(JSONObject jsonObject, int tag) {
        // Tag 1 means the evaluation was accepted, so the order status is updated only after that
        // succeeds.
        if (tag == 1) {
            setOrderState();
        }
        if (tag == 2) {
            isChecek = 1;
            L.i("setOrderState", "" + jsonObject);
            button.setClickable(true);
            // The same flag sent in setOrderState is mirrored into the local order object.
            if (orderInformation.isOwer()) {
                orderInformation.setUserPingJiaStatus(1);
            } else {
                orderInformation.setGongJiangPingJiaStatus(1);
            }
            // Leaves an action string on the application object for other screens to read.
            app().goMainActivityAction = "notifiOrder";
            finish();
            Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();


        }
    }

    private void orderEvaluate() {
        // Blocks repeat taps while the request is in flight; in the code shown, the button is only
        // made clickable again in the tag-2 branch.
        button.setClickable(false);

        JSONObject jso = new JSONObject();
        try {
            jso.put("modelType", "pingJia");

            JSONObject one = new JSONObject();
            // The rating is doubled before sending. For example, 3.5 stars are sent as 7.0.
            one.put("stars", rationBar.getRating() * 2);
            one.put("text", editext.getText() + "");

            jso.put("one", one);

            JSONObject oneUser = new JSONObject();
            oneUser.put("sendUser",app.getSessionToken().getUserID());
            // The receiver is the other party: an owner evaluates the order's reciverId, and
            // anyone else evaluates its sendId.
            if (orderInformation.isOwer()){
                oneUser.put("receiveUser",orderInformation.getReciverId());
            }else {
                oneUser.put("receiveUser",orderInformation.getSendId());
            }
            JSONObject one_model_info = new JSONObject();
            one_model_info.put("order",orderInformation.getUuid());

            jso.put("oneModel",one_model_info);
            jso.put("oneUser",oneUser);

            jso.put("sessionID",app.getSessionToken().getSessionID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag 1 lets requestSuccess chain the status update.
        startRequest(Config.EVALUATE, jso, true, 1);
        L.i(getClass().getSimpleName(), jso.toString());
    }

    boolean isOwer(String sendId) {
        // the logged-in user is the owner when the first "||"-separated part of sendId is their id
        boolean isOwer = false;
        L.i("OrderAdapter", "sendId拆分前:" + sendId);
        // A null sendId gives false. The pipes are escaped because split takes a regex, so
        // "u1||u2" gives "u1", and a string without "||" is compared whole.
        if (sendId != null) {
            String splitSendId[] = sendId.split("\\|\\|");
            L.i("OrderAdapter", "sendId拆分后:" + splitSendId[0]);
            L.i("OrderAdapter", "userId登录者:" + app.getSessionToken().getUserID());
            isOwer = app.getSessionToken().getUserID().equals(splitSendId[0]);
        }
        return isOwer;
    }

}
