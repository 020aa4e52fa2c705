// Stand-in for AdMob's InterstitialAd (obfuscated name l): d(id) sets the unit id, c(listener)
// sets a.c_4, b(request) loads (later, on the main thread: an empty id fails, any other loads),
// a() tells whether one is loaded, f() shows it as a plain dialog whose closing reports closed.
package d.f.b.a.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class l {
    public static class Listeners {
        public c_2 c_4;
    }

    public final Listeners a = new Listeners();
    public Context context;
    public String adUnitId;
    public boolean loaded;

    public l(Context context) {
        this.context = context;
    }

    public void d(String id) {
        adUnitId = id;
    }

    public void c(c_2 listener) {
        a.c_4 = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void b(e_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (a.c_4 == null) return;
                if (loaded) a.c_4.f();
                else a.c_4.c(new m(3, "No fill"));
            }
        });
    }

    public void f() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setMinimumHeight(600);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (a.c_4 != null) a.c_4.a();
            }
        });
        dialog.show();
        if (a.c_4 != null) a.c_4.g();
    }
}
