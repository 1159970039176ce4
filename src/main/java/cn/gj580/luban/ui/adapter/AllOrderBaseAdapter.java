/*
 * Renders a list of order uuids as order cards and lets the viewer act on each order from its
 * card. getView resolves each uuid through getOrderByUuid, and the ViewHolder chooses labels,
 * colours, button visibility and click handlers from the order's orderStatus, then from its
 * shiGongStatus, yanShouStatus and review statuses, with separate owner and non-owner branches.
 * Confirming an action in a ConfirmDialog calls one of the private request methods. Each posts a
 * JSON update to Config.UPDATE through the application's Volley queue and, on a reply code of 1,
 * mutates the same OrderInformation and calls notifyDataSetChanged, so the row is rebound from the
 * new state. Other buttons put the order in the application's data field and start another
 * activity, and subclasses can hook data changes and reaching the last row.
 */
package cn.gj580.luban.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.order.OrderEvaluateActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.activity.order.OrderOrderConfirm;
import cn.gj580.luban.activity.order.OrderRefundActivity;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.ConfirmDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list holds uuids only; by default the order details come from the application's
 * allOrderTable, so each bind shows that table's current entry for the uuid.
 */
public class AllOrderBaseAdapter extends BaseAdapter {
    /**
     * Order uuids in display order. It is null after clearData, and then getCount reports 0;
     * getItem and getView index it directly, so they rely on the list view staying within
     * getCount.
     */
    List<String> list;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Dispatches by view id: the list_order_cancel id starts OrderOrderConfirm and the
     * list_order_comment id starts OrderGoPay, both intents built against the application context;
     * any other id does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.list_order_cancel: {
                    Intent intentConfirm = new Intent(context.getApplicationContext(),
                            OrderOrderConfirm.class);
                    context.startActivity(intentConfirm);
                    break;
                }
                case R.id.list_order_comment: {
                    Intent intent = new Intent(context.getApplicationContext(),
                            OrderGoPay.class);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    };
    /**
     * Icon typeface loaded once in the constructor and applied to the station, progress and
     * address-icon views of the holders.
     */
    private Typeface tf;

    /**
     * Keeps the caller's list reference as is, so later changes to that list appear on the next
     * notifyDataSetChanged.
     */
    public AllOrderBaseAdapter(Context c, List<String> l) {
        context = c;
        list = l;
        tf = NormalTools.getIconTypeface(c);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the uuid list and refreshes; the onNotifiDateChange hook runs before observers are
     * told to redraw.
     */
    public void setData(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Drops the list entirely; getCount then returns 0, so the list view asks for no rows while
     * list is null.
     */
    public void clearData() {
        list = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows appear only while the application has a current user; with no user the count is 0
        // even when uuids are loaded, which also keeps getView from being called.
        if (LuBanApplication.getAppInstance().getCurrentUser() != null) {
            return list == null ? 0 : list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The hook runs first so a subclass can adjust its state before the base adapter notifies
        // observers and rows are rebound. Every successful status request below ends up here.
        onNotifiDateChange();
        super.notifyDataSetChanged();
    }

    /**
     * Empty hook for subclasses, called on each notifyDataSetChanged, including those triggered
     * from network callbacks.
     */
    protected void onNotifiDateChange() {

    }

    @Override
    @SuppressLint({ "ResourceAsColor", "InflateParams" })
    public View getView(int position, View conView, ViewGroup parent) {
        // Binding the last row fires onFlushPager with the current size: with 20 uuids, binding
        // position 19 calls onFlushPager(20). It fires again whenever that row is rebound, for
        // example after a notifyDataSetChanged.
        if (position == list.size() - 1) {
            onFlushPager(list.size());
        }
        ViewHolder viewleHolder;
        // Holder pattern: a new row is inflated without a parent and its ViewHolder is stored as
        // the tag. A recycled row reuses its holder, so setData has to overwrite whatever the
        // previous order left in those views.
        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.list_item_order, null);
            viewleHolder = new ViewHolder(conView);
            conView.setTag(viewleHolder);
        } else {
            viewleHolder = (ViewHolder) conView.getTag();
        }
        String uuid = list.get(position);
        L.i(getClass().getSimpleName(), "uuid:" + uuid);
        // The uuid has to resolve to an order, because the result is dereferenced right away with
        // no null check.
        OrderInformation orderInformation = getOrderByUuid(uuid);

        // 设置订单号
        viewleHolder.orderNumber.setText(orderInformation.getOrderNO());
        // setData does the full binding, including the status-driven buttons and their listeners.
        viewleHolder.setData(orderInformation);
        return conView;
    }

    /**
     * Default lookup into the application-wide allOrderTable; a subclass can override it. The
     * returned object is the one that the request callbacks later mutate, which is how their
     * changes reach the next bind.
     */
    protected OrderInformation getOrderByUuid(String uuid) {
        return LuBanApplication.getAppInstance().allOrderTable.get(uuid);
    }

    /**
     * Empty paging hook for subclasses, given the number of uuids currently shown.
     */
    protected void onFlushPager(int size) {

    }

    /**
     * Asks the server for shiGongStatus 3, which setShiGongStatus shows as under construction. The
     * body carries modelType, a dropdown object with the new status, the order uuid and the
     * session id. On code 1 it relabels the given progress and button views, stores status 3 on
     * the order and refreshes; any other code changes nothing and shows nothing. A reply whose
     * code can't be read as an int restores the about-to-start and start-construction labels and
     * shows an operation-failed toast.
     */
    private void startConstruction(final OrderInformation orderInformation, final TextView progressView,
            final TextView buttonView) {
        JSONObject json = new JSONObject();
        try {
            json.put("modelType", "order");
            JSONObject dropdown = new JSONObject();
            dropdown.put("shiGongStatus", 3);
            json.put("dropdown", dropdown);
            json.put("uuid", orderInformation.getUuid());
            // getSessionToken() is dereferenced, so a session must exist before any of the request
            // methods here runs.
            json.put("sessionID", LuBanApplication.getAppInstance().getSessionToken().getSessionID());
            L.i("AllOrderBaseAdapter", "startConstruction" + dropdown.toString());
        } catch (JSONException e1) {
        }
        // With a non-null body this JsonObjectRequest constructor sends a POST.
        Request<JSONObject> req = new JsonObjectRequest(
                Config.UPDATE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 1) {
                                progressView.setText("施工中");
                                buttonView.setText("确认完工");
                                // Storing the status matters more than the label change above:
                                // notifyDataSetChanged rebinds the row from the order, and without
                                // this the labels would revert to the old status.
                                orderInformation.setShiGongStatus(3);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            progressView.setText("即将开始");
                            buttonView.setText("开始施工");
                            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
        // The request goes on the shared application queue, and the queue is then started
        // explicitly; all five request methods end this way.
        LuBanApplication.getAppInstance().addToRequestQueue(req);
        LuBanApplication.getAppInstance().getRequestQueue().start();
    }

    /**
     * Called from the non-owner's please-confirm button on a paid order, and asks for
     * shiGongStatus 2. On code 1 it shows a confirmed toast, switches the labels to about-to-start
     * and start construction, stores status 2 and refreshes. If the code can't be read as an int
     * it restores the paid and please-confirm labels; a network error only shows a toast.
     */
    private void confirmPay(final OrderInformation orderInformation, final TextView progressView,
            final TextView buttonView) {
        JSONObject json = new JSONObject();
        try {
            json.put("modelType", "order");
            JSONObject dropdown = new JSONObject();
            dropdown.put("shiGongStatus", 2);
            json.put("dropdown", dropdown);
            json.put("uuid", orderInformation.getUuid());
            json.put("sessionID", LuBanApplication.getAppInstance().getSessionToken().getSessionID());
            L.i("AllOrderBaseAdapter", "confirmPay" + dropdown.toString());
        } catch (JSONException e1) {
        }
        Request<JSONObject> req = new JsonObjectRequest(
                Config.UPDATE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 1) {
                                Toast.makeText(context, "确认成功", Toast.LENGTH_SHORT).show();
                                progressView.setText("即将开始");
                                buttonView.setText("开始施工");
                                orderInformation.setShiGongStatus(2);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "确认失败", Toast.LENGTH_SHORT).show();
                            progressView.setText("已付款");
                            buttonView.setText("请确认");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
        LuBanApplication.getAppInstance().addToRequestQueue(req);
        LuBanApplication.getAppInstance().getRequestQueue().start();
    }

    /**
     * 提交验收结果
     * 
     * @param orderInformation
     * @param isok
     *            用户点击的是否合格
     * @param confirmBtn
     * @param cancelBtn
     * @param stationView
     */
    private void checkVerification(final OrderInformation orderInformation, boolean isok, final View confirmBtn,
            final View cancelBtn, final TextView stationView) {
        JSONObject json = new JSONObject();
        // A pass maps to yanShouStatus 2 and a fail to 1. The value is final so the response
        // callback can store it. The only call in this file sits in the branch reached from the
        // pass button, so the flag is true there.
        final int checkStatus;
        if (isok) {
            checkStatus = 2;
        } else {
            checkStatus = 1;
        }
        try {
            json.put("modelType", "order");
            JSONObject dropdown = new JSONObject();
            // Every verdict also moves construction to shiGongStatus 6. Only a pass also sets both
            // review statuses to 2, the value that makes setUserPingJiaStatus offer the go-review
            // button on either side.
            dropdown.put("shiGongStatus", 6);
            if (isok) {
                dropdown.put("userPingJiaStatus", 2);
                dropdown.put("gongJiangPingJiaStatus", 2);
            }
            dropdown.put("yanShouStatus", checkStatus);
            json.put("dropdown", dropdown);
            json.put("uuid", orderInformation.getUuid());
            json.put("sessionID", LuBanApplication.getAppInstance().getSessionToken().getSessionID());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        L.i(getClass().getSimpleName(), "确认验收提交json数据：" + json.optJSONObject("dropdown"));
        Request<JSONObject> req = new JsonObjectRequest(
                Config.UPDATE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.i("onRespons以验收", response + "");
                        try {
                            // On code 1 the order gets shiGongStatus 6, the chosen yanShouStatus
                            // and userPingJiaStatus 2. The two views passed as buttons are hidden
                            // and the third gets the acceptance-passed text before the refresh
                            // rebinds the row. For an orderStatus 1 order that rebind goes through
                            // setShiGongStatus case 6 into setUserPingJiaStatus, where status 2
                            // gives the owner the go-review button. Other codes and unreadable
                            // replies show an acceptance-failed toast.
                            if (response.getInt("code") == 1) {
                                orderInformation.setShiGongStatus(6);
                                orderInformation.setYanShouStatus(checkStatus);
                                orderInformation.setUserPingJiaStatus(2);
                                confirmBtn.setVisibility(View.GONE);
                                cancelBtn.setVisibility(View.GONE);
                                stationView.setText("验收合格");
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "验收失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "验收失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
        LuBanApplication.getAppInstance().addToRequestQueue(req);
        LuBanApplication.getAppInstance().getRequestQueue().start();
    }

    /**
     * Confirms completion by sending shiGongStatus 5 plus a oneModel object holding the current
     * user's craftsman uuid, so it needs a logged-in user with craftsman information.
     */
    private void complete(final OrderInformation orderInformation) {
        JSONObject json = new JSONObject();
        try {
            json.put("modelType", "order");
            JSONObject dropdown = new JSONObject();
            dropdown.put("shiGongStatus", 5);
            json.put("dropdown", dropdown);
            json.put("uuid", orderInformation.getUuid());
            json.put("sessionID", LuBanApplication.getAppInstance().getSessionToken().getSessionID());
            JSONObject gongJiang = new JSONObject();
            gongJiang.put("gongJiang", LuBanApplication.getAppInstance()
                    .getCurrentUser().getCraftsmanInformation().getUuid());
            json.put("oneModel", gongJiang);
            L.i("Complete", "000" + dropdown.toString() + gongJiang.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Request<JSONObject> req = new JsonObjectRequest(
                Config.UPDATE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.i("complete", "00000" + response);
                        try {
                            // On success the order becomes orderStatus 1, shiGongStatus 5 and
                            // yanShouStatus 3. setData then renders it through setShiGongStatus
                            // case 5: completed and awaiting acceptance, with pass and fail
                            // buttons for the owner.
                            if (response.getInt("code") == 1) {
                                orderInformation.setShiGongStatus(5);
                                orderInformation.setOrderStatus(1);
                                orderInformation.setYanShouStatus(3);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "确认完工失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "确认完工失败", Toast.LENGTH_SHORT).show();
                        }
                        L.i("onRespons完工", response + "");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
        LuBanApplication.getAppInstance().addToRequestQueue(req);
        LuBanApplication.getAppInstance().getRequestQueue().start();
    }

    /**
     * 取消订单
     * 
     * @param order
     * @param cancelBtn
     * @param confirmBtn
     * @param stationView
     */
    private void cancelOrder(final OrderInformation order, final View cancelBtn, final View confirmBtn,
            final TextView stationView) {
        // Sends orderStatus 3 for the order.
        JSONObject json = new JSONObject();
        try {
            json.put("modelType", "order");
            JSONObject dropdown = new JSONObject();
            dropdown.put("orderStatus", 3);

            json.put("dropdown", dropdown);
            json.put("uuid", order.getUuid());
            json.put("sessionID", LuBanApplication.getAppInstance().getSessionToken().getSessionID());
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        Request<JSONObject> req = new JsonObjectRequest(
                Config.UPDATE, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.i("cancelOrder", response + "");
                        try {
                            // On code 1 it stores status 3, hides the two given views, puts the
                            // cancelled text on the status view and refreshes; setData's case 3
                            // then redraws the station in red.
                            if (response.getInt("code") == 1) {
                                order.setOrderStatus(3);
                                cancelBtn.setVisibility(View.GONE);
                                confirmBtn.setVisibility(View.GONE);
                                stationView.setText("已取消");
                                notifyDataSetChanged();

                            } else {
                                Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                        }
                        L.i("onResponse000", response + "");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This is the only request method whose network error rolls back. The
                        // views and the order return to the awaiting-payment state, orderStatus 2,
                        // after the error's cause and message are logged.
                        L.w("AllOrderBaseAdapter", error.getCause() + " " + error.getMessage());
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                        cancelBtn.setVisibility(View.VISIBLE);
                        confirmBtn.setVisibility(View.VISIBLE);
                        stationView.setText("待付款");
                        order.setOrderStatus(2);
                        notifyDataSetChanged();
                    }
                });
        LuBanApplication.getAppInstance().addToRequestQueue(req);
        LuBanApplication.getAppInstance().getRequestQueue().start();
    }

    // 订单列表项的控件
    class ViewHolder {
        /**
         * View references looked up once for each inflated row. The holder is reused across
         * orders, so its views are rewritten on every bind. data shows the order's insert date.
         */
        TextView orderNumber, data;

        TextView workerName;
        TextView workerType;
        TextView workPrice;
        TextView experience, addressIcon;// 工龄
        TextView makeTime;
        TextView workeType;
        TextView totaoMoney;

        // 状态栏
        // station显示订单状态，比如待付款，已付款，已取消等
        // progress显示进度提示，比如等待工匠确认，等待用户验收，已申请退款等
        TextView station, progress;
        TextView amounTexView;
        TextView btncancel;
        TextView btnPaymant;
        /**
         * shiGongStatus, yanShouStatus and userPingJiaStatus are filled by their setters just
         * before those setters switch on them.
         */
        int yongGongFangShi, shiGongStatus, yanShouStatus, userPingJiaStatus, gongJiangPingJiaStatus;;
        int orderStatus = 2;
        NetworkImageView headerImage;

        /**
         * Looks up the row's views by id and sets the icon typeface on station and progress once,
         * since a typeface stays on the view through recycling.
         */
        public ViewHolder(View view) {
            amounTexView = (TextView) view.findViewById(R.id.list_order_amont_money);
            orderNumber = (TextView) view.findViewById(R.id.oder_oder_oder_number);
            data = (TextView) view.findViewById(R.id.oder_oder_oder_data);
            workerName = (TextView) view.findViewById(R.id.list_order_worker_name); // 工匠名字
            workPrice = (TextView) view.findViewById(R.id.list_order_data_price); // 工价
            workerType = (TextView) view.findViewById(R.id.list_order_work_type); // 工种
            experience = (TextView) view.findViewById(R.id.list_order_worker_experience); // 工龄
            makeTime = (TextView) view.findViewById(R.id.list_order_work_time); // 施工时间
            workeType = (TextView) view.findViewById(R.id.list_order_type); // 按工时
                                                                            // 还是按工次
            totaoMoney = (TextView) view.findViewById(R.id.list_order_total_money); // 总价钱
            station = (TextView) view.findViewById(R.id.list_order_station); // 订单状态
            station.setTypeface(tf);
            progress = (TextView) view.findViewById(R.id.list_order_progress);
            progress.setTypeface(tf);
            btncancel = (TextView) view.findViewById(R.id.list_order_cancel); // 取消订单/不合格
            btnPaymant = (TextView) view.findViewById(R.id.list_order_comment);
            addressIcon = (TextView) view.findViewById(R.id.list_order_address_icon);
            headerImage = (NetworkImageView) view.findViewById(R.id.list_order_img);
        }

        /**
         * 判断是不是业主登录
         */
        boolean isOwer(OrderInformation orderInformation) {
            // True selects the paying party's view, with cancel and pay buttons. False selects the
            // other party's view, which gets the confirm, start-construction and completion
            // buttons.
            return orderInformation.isOwer();
        }

        /**
         * Maps yanShouStatus 1, 2 and 3 to the failed, passed and under-mediation progress texts;
         * any other value leaves the progress text as it was.
         */
        void setYanShouStatus(OrderInformation orderInformation) {
            yanShouStatus = orderInformation.getYanShouStatus();
            switch (yanShouStatus) {
            case 1:
                progress.setText("验收不通过");
                break;
            case 2:
                progress.setText("验收通过");
                break;
            case 3:
                progress.setText("验收协调中");
                break;

            default:
                break;
            }
        }

        /**
         * Builds a countdown to the last entry of the order's work-date array, converted by
         * DateTools.getTimeToHH_mm. A null or empty array, or any exception from the conversion,
         * leaves endTimeStr null and returns the wait-for-completion fallback. Otherwise it
         * returns days, then zero-padded hours and minutes. For example, 93,780,000 ms ahead gives
         * s = 93780, days 1, remainder 7380, h 2 and m 3, so "1天02时03分". An end time at or before
         * the current minute, or a parse failure, also returns the fallback.
         */
        @SuppressLint("SimpleDateFormat")
        private String getShiGongTime(OrderInformation order) {
            String[] data = order.getYongGongRiQi();
            String endTimeStr = null;
            try {
                endTimeStr = DateTools.getTimeToHH_mm(data[data.length - 1]);
            } catch (Exception e) {

            }
            if (endTimeStr != null) {
                SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date datenew = new Date();
                    // Formatting and reparsing the current time cuts it to the minute, so both
                    // sides of the subtraction have the precision of the "yyyy-MM-dd HH:mm"
                    // pattern.
                    Date nowString = simple.parse(simple.format(datenew));
                    long lo = simple.parse(endTimeStr).getTime() - nowString.getTime();
                    // Whole seconds as an int. Days, hours and minutes are then split off by
                    // integer division, and leftover seconds are dropped.
                    int s = (int) (lo / 1000);

                    int days = s / 86400; // 天
                    int ms = s % 86400;
                    int h = ms / 3600; // 小时
                    int m = ms % 3600 / 60;// 分钟
                    String hh;
                    if (h < 10) {
                        hh = "0" + h + "时";
                    } else {
                        hh = h + "时";
                    }

                    String mm;
                    if (m < 10) {
                        mm = "0" + m + "分";
                    } else {
                        mm = m + "分";
                    }

                    // The pieces are built even for a negative difference, but only a future end
                    // time returns them.
                    if (lo > 0) {
                        return days + "天" + hh + mm;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return "请等待确认完工";
        }

        /**
         * Binds the order in two stages. First comes the identity block: order number, insert
         * date, the other party's details, dates and amounts. Then a switch on orderStatus sets
         * station, progress and the two buttons. A property a branch leaves untouched keeps the
         * value set for the order last bound to this recycled row.
         */
        @SuppressLint("ResourceAsColor")
        void setData(final OrderInformation orderInformation) {

            // 设置订单号
            orderNumber.setText(orderInformation.getOrderNO());
            data.setText(orderInformation.get_insertDate());

            // 设置业主来看的工匠信息
            Craftsman craftsman = orderInformation.getCraftsman();

            // The non-owner view shows the customer: the photo from sendId, phone, name and work
            // address, reusing the worker views for those labels. Price strings still come from
            // craftsman, which this branch reads without a null check.
            if (!orderInformation.isOwer()) {
                // 显示客户信息

                if (orderInformation.getSendId() != null) {
                    headerImage.setImageUrl(orderInformation.getSendId(), LuBanApplication.getAppInstance()
                            .getImageLoader());
                } else {
                    headerImage.setImageResource(R.drawable.default_user_icon);
                }
                workPrice.setText("电话:" + orderInformation.getDianHua());
                workerName.setText("客户名:" + orderInformation.getRealName());
                addressIcon.setTypeface(tf);
                workerType.setText("用工地址：");
                addressIcon.setText(context.getString(R.string.adress_icon));
                // An empty address and the literal text null both count as unset.
                if (TextUtils.isEmpty(orderInformation.getDiZhi()) || "null".equals(orderInformation.getDiZhi())) {
                    experience.setText("未设置施工地址");
                } else {
                    experience.setText(orderInformation.getDiZhi());
                }

                // 按工次、按工量还是按工时
                switch (orderInformation.getYongGongFangShi()) {
                case 2:
                    // 按工次
                    workeType.setText("按工次：" + craftsman.getPricePerTimeStr());
                    break;
                case 3:
                    // 按工量
                    workeType.setText("按工量：" + craftsman.getPricePerAreaStr());
                    break;
                default:
                    // 按工时
                    workeType.setText("按工时：" + craftsman.getPricePerDayStr());
                    break;

                }

            } else if (craftsman != null) {

                // Owner view with a craftsman: photo or default icon, contact name, level and
                // trade, price and work years. The address icon is blanked because only the
                // non-owner view fills it.
                if (craftsman.getGongJiangPhoto() != null) {
                    headerImage.setImageUrl(craftsman.getGongJiangPhoto(), LuBanApplication.getAppInstance()
                            .getImageLoader());
                } else {
                    headerImage.setImageResource(R.drawable.default_user_icon);
                }

                workerName.setText(orderInformation.getCraftsman().getContact()); // 设置获取到的工匠的名字

                workerType.setText(craftsman.getJiBieStr() + "\t" + craftsman.getGongZhong()); // 设置工种
                // 设置工价
                switch (orderInformation.getYongGongFangShi()) {
                case 2:
                    // 按工次
                    workPrice.setText("工次价：" + craftsman.getPricePerTimeStr());
                    workeType.setText("按工次:" + craftsman.getPricePerTimeStr());
                    break;
                case 3:
                    // 按工量
                    workPrice.setText("工量价：" + craftsman.getPricePerAreaStr());
                    workeType.setText("按工量：" + craftsman.getPricePerAreaStr());
                    break;
                default:
                    // 按工时
                    workPrice.setText("工时价：" + craftsman.getPricePerDayStr());
                    workeType.setText("按工时：" + craftsman.getPricePerDayStr());
                    break;

                }
                experience.setText("工龄：" + craftsman.getWorkYearsStr()); // 设置工龄
                addressIcon.setText("");
            } else {
                // 如果获取到的工匠为null,下面设置默认值
                // 设置头像
                headerImage.setImageResource(R.drawable.default_user_icon);
                // Owner view with no craftsman: placeholder name, negotiable rate, uncertified and
                // unknown trade, and unknown work years.
                workerName.setText("工匠名"); // 设置获取到的工匠的名字
                // 设置工价
                workPrice.setText("工时价:面议");
                workeType.setText("按工时:面议");
                workerType.setText("未认证\t未知");
                experience.setText("工龄：未知");
                addressIcon.setText("");
            }
            // 设置施工时间
            if (orderInformation.getJutiYongGongRiQi() != null) {
                // Shows the specific start date followed by the day count from getDays; without a
                // start date only the count is shown.
                makeTime.setText(orderInformation.getJutiYongGongRiQi() + "起," + "共" + orderInformation.getDays() + "天");
            } else {
                makeTime.setText("没有选择日期,共" + orderInformation.getDays() + "天");
            }
            // 设置总价钱
            amounTexView.setText(orderInformation.getAmount());
            totaoMoney.setText(orderInformation.getRealPayAmount());
            station.setTextColor(context.getResources().getColor(R.color.title_text_white_color));// 默认白色，订单取消等状态会改变颜色
            // The pay button's black text and main_orenge background are reset as well, because
            // some branches restyle it with shape_btn_cancel and main_alph_white.
            btnPaymant.setTextColor(context.getResources().getColor(R.color.black));
            btnPaymant.setBackgroundResource(R.color.main_orenge);

            // orderStatus 1 defers to the construction status, 2 is awaiting payment and 3 is
            // cancelled. Statuses 4 to 7 and 9 show the acceptance verdict plus a refund or
            // rectification note, and 8 shows rectification in progress. Any other value leaves
            // station, progress and buttons as they were.
            switch (orderInformation.getOrderStatus()) {
            case 1:
                // 设置施工状态
                setShiGongStatus(orderInformation);
                break;
            case 2:
                station.setText("待付款");
                station.setVisibility(View.VISIBLE);
                // The owner gets cancel and pay buttons; the non-owner gets neither, only a
                // waiting-for-payment note.
                if (isOwer(orderInformation)) {
                    // 需要有取消订单和付款的按钮
                    btncancel.setVisibility(View.VISIBLE);
                    btncancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Cancelling asks for confirmation first. Only the dialog's confirm
                            // button calls cancelOrder, passing the dialog's clicked view, the pay
                            // button and the station view as the views to update.
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {
                                @Override
                                public void onClick(View v, ConfirmDialog dialog) {
                                    switch (v.getId()) {
                                    case ConfirmDialog.CANCLE:
                                        // 取消
                                        dialog.dismiss();
                                        break;
                                    case ConfirmDialog.CONFIRM:
                                        // 确定
                                        // 取消订单
                                        dialog.dismiss();
                                        cancelOrder(orderInformation, v, btnPaymant, station);
                                        break;
                                    }
                                }
                            });
                            confirmDialog.show();

                        }
                    });

                    btncancel.setText("取消订单");
                    btnPaymant.setText("去付款");
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setTextColor(context.getResources().getColor(R.color.black));
                    btnPaymant.setBackgroundResource(R.color.main_orenge);
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // 付款
                            Intent inten = new Intent(context, OrderGoPay.class);
                            // The order reaches OrderGoPay through the application's shared data
                            // field, so it is assigned before the activity starts.
                            LuBanApplication.getAppInstance().data = orderInformation;
                            context.startActivity(inten);

                        }
                    });

                    progress.setVisibility(View.GONE);
                } else {
                    btnPaymant.setText("待付款");
                    btncancel.setText("取消订单");
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);
                    progress.setText("等待用户付款");
                    progress.setVisibility(View.VISIBLE);
                }

                break;

            case 3:
                station.setText("已取消");

                // The red colour lasts until the default colour reset at the top of setData runs
                // on the next bind.
                station.setTextColor(context.getResources().getColor(R.color.main_textcolor_red));
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);

                progress.setVisibility(View.GONE);

                break;

            case 4:
                // For orderStatus 4, 5, 6, 7 and 9 the same yanShouStatus switch picks the station
                // text: 2 passed, 3 under mediation, anything else failed. Green and red apply
                // only in the non-owner view; the owner keeps the default colour.
                switch (orderInformation.getYanShouStatus()) {
                case 2:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.GREEN);
                    }
                    station.setText("验收合格");
                    break;
                case 3:
                    station.setText("验收协调中");
                    break;

                default:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                    }
                    station.setText("验收不合格");
                    break;
                }

                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);

                progress.setVisibility(View.VISIBLE);
                // Progress note for this status: refund requested.
                progress.setText("已申请退款");
                break;
            case 5:
                switch (orderInformation.getYanShouStatus()) {
                case 2:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.GREEN);
                    }
                    station.setText("验收合格");
                    break;
                case 3:
                    station.setText("验收协调中");
                    break;

                default:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                    }
                    station.setText("验收不合格");
                    break;
                }

                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);

                progress.setVisibility(View.VISIBLE);
                // Progress note for this status: refunded.
                progress.setText("已退款");
                break;
            case 6:
                switch (orderInformation.getYanShouStatus()) {
                case 2:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.GREEN);
                    }
                    station.setText("验收合格");
                    break;
                case 3:
                    station.setText("验收协调中");
                    break;

                default:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                    }
                    station.setText("验收不合格");
                    break;
                }
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Progress note for this status: refund request rejected.
                progress.setText("退款申请未通过");
                break;
            case 7:
                switch (orderInformation.getYanShouStatus()) {
                case 2:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.GREEN);
                    }
                    station.setText("验收合格");
                    break;
                case 3:
                    station.setText("验收协调中");
                    break;

                default:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                    }
                    station.setText("验收不合格");
                    break;
                }

                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Progress note for this status: rectification requested.
                progress.setText("已申请整改");
                break;

            case 8:
                // Rectification in progress: the clock prefix and rectifying text in main_orenge,
                // then shiGongStatus fills in the rest. For 4 and 5, setShiGongStatus runs and
                // replaces this station text with its completion labels. For 7, the owner sees a
                // rectifying note and the non-owner a confirm-completion button that calls
                // complete. Other values leave progress as it was.
                station.setTextColor(context.getResources().getColor(R.color.main_orenge));// 设置颜色成黄色，提示用户正在整改
                station.setText(context.getString(R.string.main_btm_clock) + "整改中");
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                switch (orderInformation.getShiGongStatus()) {
                case 4:
                case 5:
                    setShiGongStatus(orderInformation);
                    break;
                case 7:
                    if (isOwer(orderInformation)) {
                        progress.setText(context.getResources().getString(R.string.main_btm_clock) + "还有1天23小时38分整改完");
                        progress.setVisibility(View.VISIBLE);
                        progress.setText("工匠火速整改中");
                    } else {
                        btnPaymant.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        btnPaymant.setText("确认完工");

                        btnPaymant.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(context,
                                        new ConfirmDialog.OnClickListener() {

                                            @Override
                                            public void onClick(View v, ConfirmDialog dialog) {
                                                switch (v.getId()) {
                                                case ConfirmDialog.CANCLE:
                                                    dialog.dismiss();
                                                    break;
                                                case ConfirmDialog.CONFIRM:
                                                    dialog.dismiss();
                                                    complete(orderInformation);
                                                    break;
                                                }
                                            }
                                        });
                                confirmDialog.show();
                            }
                        });

                    }
                    break;

                default:
                    break;
                }
                break;

            case 9:
                switch (orderInformation.getYanShouStatus()) {
                case 2:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.GREEN);
                    }
                    station.setText("验收合格");
                    break;
                case 3:
                    station.setText("验收协调中");
                    break;

                default:
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                    }
                    station.setText("验收不合格");
                    break;
                }
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Progress note for this status: rectification request rejected.
                progress.setText("整改申请未通过");
                break;

            default:
                break;
            }
        }

        void getShiGongProgress() {
        }

        /**
         * 根据施工状态设置状态栏和按钮
         */
        void setShiGongStatus(final OrderInformation orderInformation) {
            // shiGongStatus 1 is paid and awaiting confirmation, 2 about to start, 3 under
            // construction, 4 and 5 finished and awaiting acceptance, 6 accepted or rejected, and
            // 7 rectifying; other values change nothing. Each button that sends a request asks
            // through a ConfirmDialog first; buttons that open another screen do not.
            shiGongStatus = orderInformation.getShiGongStatus();
            switch (shiGongStatus) {
            case 1:
                // The owner waits for the craftsman's confirmation; the non-owner gets a
                // please-confirm button that leads to confirmPay.
                if (orderInformation.isOwer()) {
                    station.setText("已付款");

                    progress.setText("等待工匠确认");
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } else {
                    station.setText("已付款");

                    progress.setVisibility(View.GONE);

                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setBackgroundResource(R.color.main_orenge);
                    btnPaymant.setText("请确认");
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {

                                @Override
                                public void onClick(View v, ConfirmDialog dialog) {
                                    switch (v.getId()) {
                                    case ConfirmDialog.CANCLE:
                                        dialog.dismiss();
                                        break;
                                    case ConfirmDialog.CONFIRM:
                                        dialog.dismiss();
                                        // progress and btnPaymant are handed over so confirmPay
                                        // can relabel them as soon as the reply arrives, before
                                        // the refresh rebinds the row.
                                        confirmPay(orderInformation, progress, btnPaymant);
                                        break;
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                    });

                }

                break;

            case 2:

                // The owner sees an about-to-start note in main_orenge; the non-owner gets a
                // start-construction button that leads to startConstruction.
                if (orderInformation.isOwer()) {
                    progress.setText("即将开始");
                    progress.setTextColor(context.getResources().getColor(R.color.main_orenge));
                    station.setText("已付款");
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } else {
                    station.setText("已付款");

                    btncancel.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setText("开始施工");
                    btnPaymant.setTextColor(context.getResources().getColor(R.color.black));
                    btnPaymant.setBackgroundResource(R.color.main_orenge);
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {
                                @Override
                                public void onClick(View v, ConfirmDialog dialog) {
                                    switch (v.getId()) {
                                    case ConfirmDialog.CANCLE:
                                        dialog.dismiss();
                                        break;
                                    case ConfirmDialog.CONFIRM:
                                        dialog.dismiss();
                                        startConstruction(orderInformation, progress, btnPaymant);
                                        break;
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                    });
                }

                break;

            // The owner sees the getShiGongTime countdown, with the clock prefix, as main_orenge
            // progress text. The non-owner sees the same countdown in the station and a
            // confirm-completion button that calls complete.
            case 3:
                // 施工中
                if (isOwer(orderInformation)) {

                    station.setText("施工中");
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);
                    progress.setTextColor(context.getResources().getColor(R.color.main_orenge));
                    progress.setVisibility(View.VISIBLE);

                    if (!getShiGongTime(orderInformation).equals("完成施工")) {
                        progress.setText(context.getResources().getString(R.string.main_btm_clock)
                                + getShiGongTime(orderInformation));

                    } else {
                        progress.setText("" + getShiGongTime(orderInformation));
                    }
                } else {
                    station.setText(context.getResources().getString(R.string.main_btm_clock)
                            + getShiGongTime(orderInformation));
                    station.setTextColor(context.getResources().getColor(R.color.main_orenge));
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setText("确认完工");
                    progress.setVisibility(View.GONE);
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {
                                @Override
                                public void onClick(View v, ConfirmDialog dialog) {
                                    switch (v.getId()) {
                                    case ConfirmDialog.CANCLE:
                                        dialog.dismiss();
                                        break;
                                    case ConfirmDialog.CONFIRM:
                                        dialog.dismiss();
                                        complete(orderInformation);
                                        break;
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                    });

                }
                break;

            // Finished work awaiting acceptance. The non-owner only sees a
            // waiting-for-user-acceptance note. The owner gets fail and pass buttons sharing one
            // listener: fail opens OrderRefundActivity with the order in the application data
            // field, and pass asks for confirmation before submitting the verdict through
            // checkVerification.
            case 4:
            case 5:
                if (!isOwer(orderInformation)) {
                    station.setText("已完工");

                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);

                    progress.setText("等待用户验收");
                    progress.setTextColor(context.getResources().getColor(R.color.main_orenge));
                    progress.setVisibility(View.VISIBLE);
                } else {

                    station.setText("等待验收");

                    btncancel.setText("不合格");
                    btnPaymant.setText("合格");

                    View.OnClickListener clickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(final View btn) {
                            if (btn.getId() == R.id.list_order_cancel) {
                                Intent intent = new Intent(context, OrderRefundActivity.class);
                                LuBanApplication.getAppInstance().data = orderInformation;
                                context.startActivity(intent);
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {

                                    @Override
                                    public void onClick(View v, ConfirmDialog dialog) {
                                        switch (v.getId()) {
                                        case ConfirmDialog.CANCLE:
                                            dialog.dismiss();
                                            break;
                                        case ConfirmDialog.CONFIRM:
                                            dialog.dismiss();
                                            // The dialog's clicked view, the pass button and the
                                            // progress view are the views that checkVerification
                                            // hides and relabels on success.
                                            checkVerification(orderInformation,
                                                    btn.getId() != R.id.list_order_cancel, v, btnPaymant, progress);
                                            break;
                                        }
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    };
                    btncancel.setOnClickListener(clickListener);
                    btnPaymant.setOnClickListener(clickListener);
                    // Both buttons are made visible only after the shared listener is attached.
                    btncancel.setVisibility(View.VISIBLE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);

                }
                break;

            // After acceptance, yanShouStatus 1 shows failed: red with no buttons for the
            // non-owner, and for the owner a refund/rectification button styled with
            // shape_btn_cancel. Status 2 hands over to the review logic, 3 shows mediation with no
            // buttons, and any other value leaves the row untouched.
            case 6:
                if (orderInformation.getYanShouStatus() == 1) {
                    station.setText("验收不合格");
                    if (!isOwer(orderInformation)) {
                        station.setTextColor(Color.RED);
                        progress.setVisibility(View.GONE);
                        btncancel.setVisibility(View.GONE);
                        btnPaymant.setVisibility(View.GONE);
                    } else {
                        progress.setVisibility(View.GONE);
                        btncancel.setVisibility(View.GONE);
                        btnPaymant.setVisibility(View.VISIBLE);
                        btnPaymant.setText("申请退款/整改");
                        btnPaymant.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, OrderRefundActivity.class);
                                LuBanApplication.getAppInstance().data = orderInformation;
                                context.startActivity(intent);
                            }
                        });
                        btnPaymant.setTextColor(context.getResources().getColor(R.color.main_alph_white));
                        btnPaymant.setBackgroundResource(R.drawable.shape_btn_cancel);
                    }
                } else if (orderInformation.getYanShouStatus() == 2) {
                    // 设置评价状态
                    setUserPingJiaStatus(orderInformation);
                } else if (orderInformation.getYanShouStatus() == 3) {
                    station.setText("验收协调中");
                    progress.setVisibility(View.GONE);
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.GONE);
                }
                break;

            case 7:

                // Rectifying: main_orenge station text with the clock prefix. The owner sees no
                // buttons or progress; the non-owner gets a confirm-completion button that leads
                // to complete.
                station.setTextColor(context.getResources().getColor(R.color.main_orenge));// 设置颜色成黄色，提示用户正在整改
                station.setText(context.getString(R.string.main_btm_clock) + "整改中");

                if (isOwer(orderInformation)) {
                    btncancel.setVisibility(View.GONE);

                    btnPaymant.setVisibility(View.GONE);

                    progress.setVisibility(View.GONE);
                } else {
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);

                    progress.setVisibility(View.GONE);
                    btnPaymant.setText("确认完工");

                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {

                                @Override
                                public void onClick(View v, ConfirmDialog dialog) {
                                    switch (v.getId()) {
                                    case ConfirmDialog.CANCLE:
                                        dialog.dismiss();
                                        break;
                                    case ConfirmDialog.CONFIRM:
                                        dialog.dismiss();
                                        complete(orderInformation);
                                        break;
                                    }
                                }
                            });
                            confirmDialog.show();

                        }
                    });
                }

                break;

            default:
                break;
            }
        }

        /**
         * 判断用户信息设置对应按钮是否显示
         */
        void judgeUser(final OrderInformation orderInformation) {
            // Completed-state layout. The non-owner gets a confirm-completion button that calls
            // complete, shown only once its listener is set; the owner sees a
            // waiting-for-completion note in main_orenge.
            if (!isOwer(orderInformation)) {
                station.setText("已完工");
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                btnPaymant.setText("确认完工");

                btnPaymant.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.OnClickListener() {

                            @Override
                            public void onClick(View v, ConfirmDialog dialog) {
                                switch (v.getId()) {
                                case ConfirmDialog.CANCLE:
                                    dialog.dismiss();
                                    break;
                                case ConfirmDialog.CONFIRM:
                                    dialog.dismiss();
                                    complete(orderInformation);
                                    break;
                                }
                            }
                        });
                        confirmDialog.show();
                    }
                });
                btnPaymant.setVisibility(View.VISIBLE);
            } else {
                station.setText("已完工");
                btncancel.setVisibility(View.GONE);
                btnPaymant.setVisibility(View.GONE);
                progress.setText("等待确认完工");
                progress.setTextColor(context.getResources().getColor(R.color.main_orenge));
                progress.setVisibility(View.VISIBLE);

            }
        }

        /**
         * 设置评价状态
         * 
         * @param orderInformation
         */
        @SuppressLint("ResourceAsColor")
        void setUserPingJiaStatus(final OrderInformation orderInformation) {
            // Reached after a passed acceptance. The non-owner sees the verdict in red or green;
            // then gongJiangPingJiaStatus 1 defers to yanShou, and any other value shows a
            // go-review button that opens OrderEvaluateActivity. The owner sees the verdict
            // uncoloured; then userPingJiaStatus 1 offers after-sales through userYiPing, 2 offers
            // the go-review button, and other values leave the buttons as they were.
            if (!isOwer(orderInformation)) {
                switch (orderInformation.getYanShouStatus()) {

                case 1:
                    station.setTextColor(Color.RED);
                    station.setText("验收不合格");
                    break;
                case 2:
                    station.setTextColor(Color.GREEN);

                    station.setText("验收合格");
                    break;

                default:
                    // 显示工匠验收和用户验收协调现实
                    station.setText("验收协调中");
                    break;
                }
                // 工匠评价状态
                switch (orderInformation.getGongJiangPingJiaStatus()) {
                case 1:
                    yanShou(orderInformation);
                    break;
                default:
                    btnPaymant.setText("去评价");
                    btnPaymant.setTextColor(context.getResources().getColor(R.color.black));
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // 点击后进入评价界面
                            Intent inten = new Intent(context, OrderEvaluateActivity.class);
                            LuBanApplication.getAppInstance().data = orderInformation;
                            context.startActivity(inten);
                        }
                    });
                    progress.setVisibility(View.GONE);
                    break;
                }

            } else {
                userPingJiaStatus = 0;
                userPingJiaStatus = orderInformation.getUserPingJiaStatus();
                // 用户评价状态

                switch (orderInformation.getYanShouStatus()) {

                case 1:
                    station.setText("验收不合格");
                    break;
                case 2:
                    station.setText("验收合格");
                    break;

                default:
                    // 显示工匠验收和用户验收协调现实
                    station.setText("验收协调中");
                    break;
                }

                switch (userPingJiaStatus) {
                case 1:
                    userYiPing(orderInformation);
                    // 用戶已評價
                    break;
                case 2:
                    btnPaymant.setText("去评价");
                    btncancel.setVisibility(View.GONE);
                    btnPaymant.setVisibility(View.VISIBLE);
                    btnPaymant.setBackgroundResource(R.color.main_orenge);
                    btnPaymant.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // 点击后进入评价界面
                            Intent inten = new Intent(context, OrderEvaluateActivity.class);
                            LuBanApplication.getAppInstance().data = orderInformation;
                            context.startActivity(inten);
                        }
                    });
                    progress.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            }

        }

        /**
         * 业主已评价
         * 
         * @param orderInformation
         */
        @SuppressLint("ResourceAsColor")
        private void userYiPing(final OrderInformation orderInformation) {
            // Shows an after-sales button styled with shape_btn_cancel that opens
            // OrderRefundActivity with the order in the application data field, and hides
            // progress.
            btnPaymant.setVisibility(View.VISIBLE);
            btnPaymant.setText("申请售后");
            btncancel.setVisibility(View.GONE);
            btnPaymant.setBackgroundResource(R.drawable.shape_btn_cancel);
            btnPaymant.setTextColor(context.getResources().getColor(R.color.main_alph_white));

            btnPaymant.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 跳转到申请退款界面
                    Intent intent = new Intent(context, OrderRefundActivity.class);
                    LuBanApplication.getAppInstance().data = orderInformation;
                    context.startActivity(intent);
                }
            });
            progress.setVisibility(View.GONE);
        }

        /**
         * 根据用户评价状态显示评价进度
         * 
         * @param orderInformation
         */
        private void yanShou(final OrderInformation orderInformation) {
            // Used when the non-owner's review status is 1. If userPingJiaStatus is also 1 it
            // shows a green both-reviewed note, otherwise a waiting-for-user-review note in
            // main_orenge; both buttons are hidden either way.
            if (orderInformation.getUserPingJiaStatus() == 1) {
                btnPaymant.setVisibility(View.GONE);
                btncancel.setVisibility(View.GONE);
                progress.setText("双方已评价");
                progress.setVisibility(View.VISIBLE);
                progress.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                progress.setTextColor(context.getResources().getColor(R.color.main_orenge));
                progress.setText("等待用户评价");
                btnPaymant.setVisibility(View.GONE);
                btncancel.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }

        }

    }
}
