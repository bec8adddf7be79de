/*
 * Stand-in for the TapTap share SDK's builder, under the name the game's code uses: d(title),
 * b(content), a(app id), c(token), and e() to build the share. The share's b(Context) hands an
 * ACTION_SEND intent to the TapTap app and returns 0, or 1 when no installed app takes it.
 */
package a.c;

import android.content.Context;
import android.content.Intent;

public class b_2 {
    public static final String TAP_PACKAGE = "com.taptap";

    private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TAP_PACKAGE).setType("text/plain");

    public b_2 d(String title) {
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    public b_2 b(String content) {
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return this;
    }

    public b_2 a(String appId) {
        intent.putExtra("app_id", appId);
        return this;
    }

    public b_2 c(String token) {
        intent.putExtra("token", token);
        return this;
    }

    public Share e() {
        return new Share(new Intent(intent));
    }

    public static class Share {
        private final Intent intent;

        Share(Intent intent) {
            this.intent = intent;
        }

        public int b(Context context) {
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return 1;
            }
            context.startActivity(intent);
            return 0;
        }
    }
}
