package ir.lorritor.dastoor.app;

import android.annotation.TargetApi;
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
        String asset_html = getIntent().getStringExtra("asset_html");
        String base_dir = getIntent().getStringExtra("base_dir");

        // The layout must be set first so that html_view_root_layout can be found below.
        setContentView(R.layout.html_content_layout);

        WebView webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // 0 makes the background fully transparent, so the layout's background shows through.
        webView.setBackgroundColor(0);
        configureLayerType(webView);

        ((FrameLayout) findViewById(R.id.html_view_root_layout)).addView(webView);

        StringBuilder buf = new StringBuilder();
        InputStream html = null;
        try {
            html = getAssets().open(asset_html);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(html, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                // readLine strips line breaks, so each line gets its break back.
                buf.append(str).append('\n');
            }
            in.close();
            // NFC, then removing \p{Mn}, strips all non-spacing marks, such as diacritics.
            String data = normalize(buf.toString());

            data = PersianReshape.reshape_browser(data);
            // The zero-width non-joiner becomes a space, tatweel becomes a hyphen and the Arabic
            // semicolon becomes a period.
            data = data.replace('\u200C', ' ');
            data = data.replace('\u0640', '-');
            data = data.replace('\u061B', '.');

            webView.loadDataWithBaseURL(base_dir, data, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(9)
    private String normalize(String s) {
        Normalizer.Form form = Normalizer.Form.NFC;
        String normalized = Normalizer.normalize(s, form);
        String regex = "\\p{Mn}";
        return normalized.replaceAll(regex, "");
    }

    @TargetApi(11)
    private void configureLayerType(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
