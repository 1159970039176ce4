/*
 * Lists the guarantee type names from the guaranteeType string array resource and returns the one
 * the user picks to the caller. A tapped row's text is checked against the "isType" array the
 * caller put in the launch intent. If the name is not in that array, the row's 1-based position is
 * put into the launch intent as "type", returned with result code 112, and the page closes.
 * Otherwise a hint is shown and the page stays open.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

import java.util.ArrayList;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;

public class CraftsmanGuaranteeType extends BaseActivity {

    private TextView guarantee_type_return;
    private ListView guarantee_type_lv;
    private ArrayAdapter<String> arrayAdapter;
    private ArrayList<String> mAllGuarantee;
    /**
     * The launch intent: it is read for "isType" and reused as the result data.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guarantee_type);
        intent = getIntent();
        findID();
        initView();
        initAdapter();
    }

    private void findID() {
        guarantee_type_lv = (ListView) findViewById(R.id.guarantee_type_lv);
        guarantee_type_return = (TextView) findViewById(R.id.guarantee_type_return);
    }

    private void initView() {

        Typeface tf = NormalTools.getIconTypeface(this);
        guarantee_type_return.setTypeface(tf);

        View.OnClickListener guaranteeTypeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.guarantee_type_return:
                        finish();
                        break;
                }
            }
        };
        guarantee_type_return.setOnClickListener(guaranteeTypeClick);

        String[] type = getResources().getStringArray(R.array.guaranteeType);
        // The list is filled once per onCreate, directly from the resource array in resource
        // order.
        if (mAllGuarantee == null) {
            mAllGuarantee = new ArrayList<String>();
        }
        for (int i = 0; i < type.length; i++) {
            mAllGuarantee.add(type[i]);
        }
    }

    private void initAdapter() {

        // Because no field id is given, ArrayAdapter needs the item layout's root to be a
        // TextView. The click handler below depends on the same thing when it casts the row view.
        arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.textview_list_item_guarantee_type, mAllGuarantee);
        guarantee_type_lv.setAdapter(arrayAdapter);

        guarantee_type_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tv = (TextView)view;
                String mGuaranteeType = tv.getText().toString();

                if (whetherApply(mGuaranteeType)) {
                    L.i("type="+position);
                    // The position is shifted by one so that the first row returns 1. The caller
                    // treats 0 and a missing extra as no choice.
                    intent.putExtra("type", position+1);
                    CraftsmanGuaranteeType.this.setResult(112, intent);
                    finish();
                }
            }
        });
    }
    /**
     * Returns true when the name is non-empty and is not in the caller's array, or when the caller
     * passed no array. It returns false for an empty name or a match. Names are compared as exact
     * display strings, so the caller's names must match the resource entries. Null slots in the
     * array never match.
     */
    private boolean whetherApply(String mGuaranteeType) {

        if (!TextUtils.isEmpty(mGuaranteeType)) {
            intent.getStringArrayExtra("isType");
            String[] mGuaranteeArray = intent.getStringArrayExtra("isType");
            if (mGuaranteeArray != null) {
                // 已申请过的类型中有当前所选类型则不允许再次申请
                for (String type : mGuaranteeArray) {
                    L.i("保障类型="+type);

                    if (mGuaranteeType.equals(type)) {
                        NormalTools.toastHint(getApplicationContext(), "您已申请过，不能重复申请...");
                        return false;
                    }
                }
                return true;
            }else {
                L.i("mGuaranteeArray = null");
                return true;
            }
        }
        return false;
    }

    private  class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView text = new TextView(getApplicationContext());
                text.setTextColor(getResources().getColor(R.color.edit_background));
                    text.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    text.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    text.setPadding(NormalTools.dip2px(getApplicationContext(),30),
                            NormalTools.dip2px(getApplicationContext(),20),
                            NormalTools.dip2px(getApplicationContext(),200),
                            NormalTools.dip2px(getApplicationContext(),0));
                    convertView = text;
            }
            return convertView;
        }
    }
}
