/*
 * Lets a craftsman mark busy days on a calendar and submit them to the server. onCreate binds the
 * views, loads the user's stored busy dates into the calendar as checked days and refreshes it.
 * The submit button calls loadData, which builds the payload through createSearchJson and busyTime
 * and then starts an update request. On success the calendar's checked days are copied back into
 * the current user's craftsman record and the screen closes.
 */
package cn.gj580.luban.activity.userspace;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.LuBanCalendar;

import java.util.Date;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleManagement extends BaseActivity {
    private TextView scheduleMan_return;
    private LuBanCalendar calendar;
    private TextView scheduleManSubmit_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_schedule_management);
        // Must run before initView, which uses the fields bound here.
        findID();
        initView();
        initCalendar();
    }

    private void findID() {
        scheduleMan_return = (TextView) findViewById(R.id.scheduleMan_return);
        scheduleManSubmit_txt = (TextView) findViewById(R.id.scheduleManSubmit_txt);
        calendar = (LuBanCalendar) findViewById(R.id.scheduleMan_calendar_view);
        // The label shown on checked days comes from the calendar's own getManluText value.
        calendar.setCheckText(calendar.getManluText());
    }

    /**
     * 初始化calendar
     */
    private void initCalendar() {
    }


    private void initView(){
        Typeface tf = NormalTools.getIconTypeface(this);
        scheduleMan_return.setTypeface(tf);
        scheduleMan_return.setOnClickListener(cListener);
        scheduleManSubmit_txt.setOnClickListener(cListener);
        // The stored list may be null, in which case nothing is checked and no refresh happens.
        if (app().getCurrentUser().getCraftsmanInformation().getMangLuRiQi()!=null) {
            for (String d : app().getCurrentUser().getCraftsmanInformation().getMangLuRiQi()) {
                Date day = DateTools.parseISOStringTime(d);
                calendar.addCheckDay(day);
            }
            // Redraws once after all days are added, rather than once per day.
            calendar.notifiDateChange();
        }
    }

    private View.OnClickListener cListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scheduleMan_return:
                    finish();
                    break;
                case R.id.scheduleManSubmit_txt:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取标注为“忙”的日期，未选择时提示并返回 null
     */
    private JSONArray busyTime(){
        // A null result means no day is checked. Each string is copied in order, so two checked
        // days give a two-element JSONArray.
        String[] checkDaies = calendar.getCheckDaies();
        JSONArray jo;
        if (checkDaies == null){
            NormalTools.toastHint(getApplicationContext(), "您标注为“忙”的日期不能为空，请选择...");
            jo = null;
        } else {
            jo = new JSONArray();
            for (int i = 0; i < checkDaies.length; i++) {
                jo.put(checkDaies[i]);
            }
        }
        return jo;
    }

    private void loadData(){
        // Nothing is sent when no day is checked; busyTime itself shows the prompt.
        if (busyTime()!=null) {
            JSONObject jo = createSearchJson();
            setProgressText("提交中");
            // Tag 0 is the only tag this screen sends, and requestSuccess does not check it.
            startRequest(Config.UPDATE, jo,
                    true, 0);
        }
    }
    private JSONObject createSearchJson(){
        JSONObject json;
        if (busyTime()==null) {
            json = null;
        } else {
            json = new JSONObject();
            try {
                // The payload looks like
                // {"array":{"mangLuRiQi":[...]},"uuid":...,"modelType":"gongJiang","sessionID":...}.
                JSONObject array = new JSONObject();
                array.put("mangLuRiQi", busyTime());
                json.put("array", array);
                json.put("uuid", app().getCurrentUser().getCraftsmanInformation().getUuid());
                json.put("modelType", "gongJiang");
                json.put("sessionID", app().getSessionToken().getSessionID());
                Log.i(getClass().getSimpleName(), array.toString());
            } catch (JSONException e) {
                // If a put fails, the partly filled object is still returned and sent.
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void requestSuccess(JSONObject result, int tag) {
        Log.i(getClass().getSimpleName(), result.toString());
        // The local record changes only after the server accepts the update, so the next visit
        // preloads these days.
        app().getCurrentUser().getCraftsmanInformation().setMangLuRiQi(calendar.getCheckDaies());
        NormalTools.toastLongHint(getApplicationContext(),"工期“忙”的状态，设置成功");
        finish();
    }
}
