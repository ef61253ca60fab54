/*
 * Hosts a WebView showing a bundled HTML page and relays text between that page and the device
 * service. A handler registered with ServiceEngine receives StringReply messages, appends each
 * trimmed reply plus the marker "*#." to a running buffer, and passes it to the page's show()
 * function. The page calls back through the "android" object, whose back() method sends its text
 * to the service as a TestSignal. The handler is registered in onCreate and removed in onDestroy,
 * so replies reach the page only while the activity exists.
 */
package com.brarero.otdr.module.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.otdr.R;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.blue.TestSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {
    public static final String TAG="MainActivity";
    private WebView mWebView;
    /**
     * Holds every reply received since creation, each ending in "*#.". It is never cleared, so the
     * test button replays the whole history.
     */
    private StringBuilder stringBuilder=new StringBuilder();
    private Handler handler=new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose obj is not a StringReply are ignored.
            if (msg.obj instanceof StringReply){
                StringReply stringReply= (StringReply) msg.obj;
                // For example a reply of "  OK\n" becomes "OK*#.", and that same string is
                // buffered, logged and shown.
                final String data=stringReply.getData().trim()+"*#.";
                stringBuilder.append(data);
                LogcatUtil.d(data);
                 mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // quote the device data as a JS string literal so it cannot break out of the call
                        mWebView.loadUrl("javascript:show("+JSONObject.quote(data)+")");
                    }
                });
            }
        }
    };
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // The handler is bound to the main looper, so no reply is handled before onCreate returns
        // and mWebView is set. onDestroy removes it again.
        ServiceEngine.getServiceEngine().addHandler(handler);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.loadUrl("file:///android_asset/test.html");
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 添加javascript接口，参数:接口对象、javascript中的对象名
        mWebView.addJavascriptInterface(new JsInteration(), "android");
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link to test2.html is only logged and dropped. Every other URL is loaded into
                // this same WebView, and returning true stops the WebView from also handling the
                // original request itself.
                if(url.equals("file:///android_asset/test2.html")) {
                    Log.e(TAG, "shouldOverrideUrlLoading: "+url );
                    return true;
                }
                mWebView.loadUrl(url);
                return true;
            }
        });
        findViewById(com.brarero.fho3000.R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("javascript:show('"+String.valueOf(stringBuilder)+"')");
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies and unregisters, so no reply reaches the destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        // The callback receives the script's result as a JSON-encoded string, whatever sum(1,2)
        // evaluates to in the page.
        mWebView.evaluateJavascript("sum(1,2)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e(TAG, "onReceiveValue value=" + s);
            }
        });
    }
    public class JsInteration {
        /**
         * Page script calls this as android.back(str), on a WebView background thread rather than
         * the main thread. The fixed return value is what the script receives.
         */
        @JavascriptInterface
        public String back(String str) {
            LogcatUtil.d(str);
            ServiceEngine.getServiceEngine().sendDataToService(new TestSignal(str));
            return "hello world";
        }
    }

}
