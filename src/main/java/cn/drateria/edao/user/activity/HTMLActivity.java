/*
 * Shows a web page in a WebView. The 'url' extra is loaded, the 'title' extra fills the top bar,
 * and the 'model' extra supplies the article title, image and description used when sharing.
 * JavaScript is enabled and may open windows, and the chrome client only logs the page title and
 * icons. Refresh reloads the original url, and share builds a webpage-type share that points to
 * that same url.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ArticleInfo;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.shared.ShareDialog;
import com.sellavo.library.widget.dialog.shared.ShareModel;
import com.sellavo.library.widget.dialog.shared.ShareType;
import com.umeng.analytics.MobclickAgent;

/**
 * describe:html页面webview
 */
public class HTMLActivity extends ParentActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Read only when sharing, for the title, image URL and summary.
     */
    private ArticleInfo articleInfo;
    /**
     * Loaded on start and on each refresh, and used as the share target.
     */
    private String url;
    private String titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        //得到绑定的数据
        Intent intent = getIntent();
        articleInfo = (ArticleInfo) intent.getSerializableExtra("model");
        url = intent.getStringExtra("url");
        titles = intent.getStringExtra("title");
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        // Removes the JavaScript interface registered under this name before JavaScript is enabled
        // below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titles);
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.GONE);
        ImageView refreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.top_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.error(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // getByteCount gives the size of the received icon bitmap in bytes.
                LogUtil.error("onReceivedIcon:" + icon.getByteCount());
                super.onReceivedIcon(view, icon);

            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                LogUtil.error("onReceivedTouchIconUrl:" + url);
            }
        };
        webView.setWebChromeClient(client);
        // Loads the Intent's url. The refresh button loads this same url again rather than
        // reloading whatever page is currently shown.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.top_share:
                //分享
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setShareId("YOUR_QQ_APP_ID", "YOUR_WECHAT_APP_ID");
                ShareModel shareModel = new ShareModel();
                // Title, image and summary come from the article model, while the link is the url
                // that was loaded.
                shareModel.setTitle(articleInfo.getTitle());
                shareModel.setImageUrl(articleInfo.getMedium());
                shareModel.setSummary(articleInfo.getDes());
                shareModel.setShareType(ShareType.webpage);
                shareModel.setTargetUrl(url);
                shareDialog.setShareModel(shareModel);
                shareDialog.buildDialog();
                break;
            case R.id.refresh_btn:
                // Going back to the starting url discards any navigation done inside the page.
                webView.loadUrl(url);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Starts the analytics page under this class's name. onPause ends the same page, so the
        // two calls must stay paired.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(HTMLActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(HTMLActivity.class));
    }
}
