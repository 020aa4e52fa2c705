// Stand-in for AdMob's AdView (obfuscated name h_2). a(request) loads: later, on the main thread,
// an empty unit id fails (listener c), any other shows a plain grey placeholder (listener f).
package d.f.b.a.a;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    public f_2 adSize = f_2.f;
    public String adUnitId;
    public c_2 listener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(f_2 size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(c_2 l) {
        listener = l;
    }

    public void a(e_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.c(new m(3, "No fill"));
                    return;
                }
                float d = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams((int) (adSize.width * d), (int) (adSize.height * d)));
                if (listener != null) listener.f();
            }
        });
    }
}
