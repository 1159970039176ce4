package cn.gj580.luban.activity.order;

import org.gj580.luban.BaseActivity;

/**
 * 申请退款 / 整改 / 售后：订单在 LuBanApplication.data 中传入（AllOrderBaseAdapter 打开）。
 */
public class OrderRefundActivity extends BaseActivity {
}
