/*
 * Shows the clause document from DOC_URL in a WebView with JavaScript and zoom controls enabled, a
 * single-column layout, and an initial scale picked from the screen width. The return icon and
 * readClause_txt both close the activity.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class ReadClauseActivity extends BaseActivity {
    private static final String DOC_URL = "http://www.clause-docs.example/doc.html";
    private View readClause_txt;
    private TextView clause_return;
    Intent intent;
    private WebView wView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_clause);

        intent = getIntent();
        readClauseFinId();
        readClauseInitView();

        initWebView();
    }
    private void readClauseFinId() {
        readClause_txt = findViewById(R.id.readClause_txt);
        clause_return = (TextView) findViewById(R.id.clause_return);
        wView = (WebView) findViewById(R.id.clause_wView);
    }

    private void readClauseInitView() {
        Typeface tf = NormalTools.getIconTypeface(this);
        clause_return.setTypeface(tf);


        // Both clickable views do the same thing, so either one finishes the activity.
        View.OnClickListener clauseClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.clause_return:
                        finish();
                        break;
                    case R.id.readClause_txt:
                        finish();
                        break;
                }
            }
        };
        readClause_txt.setOnClickListener(clauseClick);
        clause_return.setOnClickListener(clauseClick);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        wView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(wView, DOC_URL);
            }
        });
        //启用javascript
        wView.getSettings().setJavaScriptEnabled(true);

        //支持缩放，是下面那个的前提。
        wView.getSettings().setSupportZoom(true);

        //设置内置的缩放控件
        wView.getSettings().setBuiltInZoomControls(true);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // The width is in pixels. setInitialScale takes a percentage, so, for example, a width of
        // 480 falls into the band above 450 and gets 70, while 720 gets 90.
        int width = wm.getDefaultDisplay().getWidth();
        if (width > 650) {
            wView.setInitialScale(90);
        } else if (width > 520) {
            wView.setInitialScale(80);
        } else if (width > 450) {
            wView.setInitialScale(70);
        } else if (width > 300) {
            wView.setInitialScale(60);
        } else {
            wView.setInitialScale(50);
        }

        //自适应屏幕
        wView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wView.getSettings().setLoadWithOverviewMode(true);

        // The page is loaded last, so every setting above is in place before the first request.
        wView.loadUrl(DOC_URL);
    }
}
