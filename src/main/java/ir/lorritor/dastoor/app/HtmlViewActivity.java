/*
 * Shows an HTML asset named by the "asset_html" extra in a WebView added to the screen's root
 * frame. The file is read line by line as UTF-8, NFC-normalized with nonspacing marks stripped,
 * passed through PersianReshape.reshape_browser, and three characters are replaced. It is then
 * loaded with the "base_dir" extra as base URL, so relative references resolve from there. Any
 * failure is only printed, leaving the WebView empty.
 */
package ir.lorritor.dastoor.app;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.PersianReshape;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;

public class HtmlViewActivity extends DrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String assetHtml = getIntent().getStringExtra("asset_html");
        String baseDir = getIntent().getStringExtra("base_dir");

        // The root frame must be inflated before the WebView can be added to it.
        setContentView(R.layout.html_content_layout);

        WebView webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A fully transparent background lets the layout's background show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        configureLayerType(webView);

        ((FrameLayout) findViewById(R.id.html_view_root_layout)).addView(webView);

        StringBuilder buf = new StringBuilder();
        InputStream html = null;
        try {
            html = getAssets().open(assetHtml);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(html, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                // readLine strips line breaks, so each line gets its break back.
                buf.append(str).append('\n');
            }
            in.close();
            String data = normalize(buf.toString());

            data = PersianReshape.reshape_browser(data);
            // Zero-width non-joiners become spaces, tatweel becomes a hyphen and the Arabic
            // semicolon becomes a period.
            data = data.replace('\u200C', ' ');
            data = data.replace('\u0640', '-');
            data = data.replace('\u061B', '.');

            webView.loadDataWithBaseURL(baseDir, data, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String normalize(String s) {
        Normalizer.Form form = Normalizer.Form.NFC;
        // NFC first composes characters, so the \p{Mn} pattern below removes only marks still
        // standing alone, such as Arabic vowel diacritics.
        String normalized = Normalizer.normalize(s, form);
        String regex = "\\p{Mn}";
        return normalized.replaceAll(regex, "");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureLayerType(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
