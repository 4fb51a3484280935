// Stand-in for url_launcher's WebViewActivity (the in-app browser page): a plain Activity; the
// close broadcast finishes it.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
