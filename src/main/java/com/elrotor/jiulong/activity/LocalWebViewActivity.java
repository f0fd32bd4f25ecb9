package com.elrotor.jiulong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.diag.MyAlertDialog;
import com.elrotor.jiulong.view.MyWebView;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class LocalWebViewActivity extends BaseActivity {

  @ViewInject(id = R.id.back_ib, click = "onClick")
  ImageView back_ib;
  @ViewInject(id = R.id.new_webview)
  MyWebView new_webview;
  @ViewInject(id = R.id.title_bar_rl)
  RelativeLayout title_bar_rl;
  @ViewInject(id = R.id.navigation_title_tv)
  TextView title_tt;

  /**
   * Starting page, replaced by the bundle's activeUrl when present; the back handlers compare the
   * view's current URL with it.
   */
  private String activeUrl = "http://www.baidu.com";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.local_webview);
    title_tt.setText(bundle.getString("title"));
    // The service background is set first, so a missing type key or a type other than 1, 2 or 3
    // keeps it.
    title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_service));
    if (bundle.containsKey("type")) {
      int type = bundle.getInt("type");
      if (type == 1) {
        title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_news));
      } else if (type == 2) {
        title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_settings));
      } else if (type == 3) {
        title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_open));
      }
    }
    back_ib.setVisibility(View.VISIBLE);
    getData();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void getData() {

    new_webview.setProgressStyle(MyWebView.Circle);
    new_webview.setBarHeight(8);
    new_webview.setClickable(true);
    new_webview.setUseWideViewPort(true);
    new_webview.setSupportZoom(true);
    new_webview.setBuiltInZoomControls(true);
    new_webview.setJavaScriptEnabled(true);
    new_webview.setCacheMode(WebSettings.LOAD_NO_CACHE);

    // Each branch compares against the stored font-size setting with the literal as receiver, so a
    // null setting falls through to normal size.
    if ("\u5927".equals(BaseApplication.getUserfintsize())) {
      new_webview.setTextSize(WebSettings.TextSize.LARGER);
    } else if ("\u5c0f".equals(BaseApplication.getUserfintsize())) {
      new_webview.setTextSize(WebSettings.TextSize.SMALLER);
    } else {
      new_webview.setTextSize(WebSettings.TextSize.NORMAL);
    }

    new_webview.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, final String url) {

        Log.i("Details_url", url);
        if (url.startsWith("tel://")) {
          // number follows the "tel://" prefix
          final String number = url.substring(6);
          final MyAlertDialog ad = new MyAlertDialog(mActivity);
          ad.setTitle(getString(R.string.call_title));
          ad.setContentMsg(getString(R.string.call_message01) + number);
          ad.setCommitText(getString(R.string.one_call));
          ad.setCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // ACTION_CALL places the call directly rather than opening the dialer, so it runs
              // only after the user confirms in the dialog.
              startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
              ad.dismiss();
            }
          });
          ad.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ad.dismiss();
            }
          });
        } else {
          view.loadUrl(url);
        }

        return true;
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i("Qctivity", url);
        super.onPageStarted(view, url, favicon);
      }
    });
    new_webview.getSettings().setDefaultTextEncodingName("UTF-8");
    // Without this key nothing is loaded, and activeUrl keeps its default for the back handlers.
    if (bundle.containsKey("activeUrl")) {
      activeUrl = bundle.getString("activeUrl");
      Log.i("activUrl", activeUrl);
      // Any value starting with http, including https, is loaded as an address at 15 percent
      // scale.
      if (activeUrl.startsWith("http")) {
        new_webview.setInitialScale(15);
        new_webview.loadUrl(activeUrl);
      } else {
        // Other values are treated as HTML markup and rendered at 30 percent scale against a fixed
        // base URL, so its relative links resolve there.
        new_webview.setInitialScale(30);
        new_webview.loadDataWithBaseURL("http://qx.maker.example/jiulongpo", activeUrl, "text/html", "UTF-8", null);
      }
    }
  }

  public void onClick(View v) {

    if (v.getId() == R.id.back_ib) {
      // Whether or not the view has navigated away from the start page, the activity exits; the
      // first branch just reloads the start page before exiting.
      if (!activeUrl.equals(new_webview.getUrl())) {
        new_webview.loadUrl(activeUrl);
        ActivityManager.getScreenManager().exitActivity(mActivity);
      } else {
        ActivityManager.getScreenManager().exitActivity(mActivity);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (!activeUrl.equals(new_webview.getUrl()))) {
      new_webview.loadUrl(activeUrl);
      ActivityManager.getScreenManager().exitActivity(mActivity);
    } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (activeUrl.equals(new_webview.getUrl()))) {
      ActivityManager.getScreenManager().exitActivity(mActivity);
    }
    // The back key is always consumed here, while every other key goes to the default handling.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }
}
