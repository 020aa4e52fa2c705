package app.error;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner weakly, so queued messages do not keep it alive.
 */
public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakRefHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
