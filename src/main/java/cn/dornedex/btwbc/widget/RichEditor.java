package cn.dornedex.btwbc.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The served wasabeef RichEditor plus what AddHeadLineActivity needs on top: a listener told the
 * src of a tapped picture, full-width pictures in the markup its delete matches, and scrollToBottom.
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {
    private static final String IMAGE_SCHEME = "re-image://";
    /**
     * Reports a tapped picture. Deferred, so the editor's own state report on the same click
     * (a re-state:// navigation) is not cancelled by this one.
     */
    private static final String IMAGE_CLICK_JS = "javascript:RE.editor.addEventListener('click', function(e) {"
            + "if (e.target.tagName == 'IMG') { var src = e.target.getAttribute('src');"
            + "setTimeout(function() { window.location.href = '" + IMAGE_SCHEME + "' + encodeURIComponent(src); }, 100); }"
            + "});";

    private ImageClickListener imageClickListener;

    public interface ImageClickListener {
        void onImageClick(String imgUrl);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    /**
     * Inserts a full-width picture followed by a line break, written exactly as
     * {@code <img src="URL" alt="dachshund" width="100%"><br>} (its one caller passes alt ""),
     * the markup AddHeadLineActivity removes when a picture is deleted.
     */
    @Override
    public void insertImage(String url, String alt) {
        String html = "<img src=\"" + url.replace("\"", "&quot;") + "\" alt=\"dachshund\" width=\"100%\"><br>";
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('" + html.replace("\\", "\\\\").replace("'", "\\'") + "');");
    }

    public void scrollToBottom() {
        exec("javascript:window.scrollTo(0, document.body.scrollHeight);");
    }

    @Override
    protected EditorWebViewClient createWebviewClient() {
        return new ImageWebViewClient();
    }

    private class ImageWebViewClient extends EditorWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            exec(IMAGE_CLICK_JS);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return onImageUrl(url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return onImageUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
        }

        private boolean onImageUrl(String url) {
            if (url == null || !url.startsWith(IMAGE_SCHEME)) {
                return false;
            }
            if (imageClickListener != null) {
                imageClickListener.onImageClick(Uri.decode(url.substring(IMAGE_SCHEME.length())));
            }
            return true;
        }
    }
}
