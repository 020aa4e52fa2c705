/*
 * Data-binding base that stores a title string. setTitle saves the value, sets bit 1 of dirtyFlags
 * while holding the binding's own lock so concurrent setters don't lose flags, then asks
 * ViewDataBinding to rebind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TitleBinding extends ViewDataBinding {
  public long dirtyFlags;
  public String title;

  protected TitleBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public void setTitle(String title) {
    this.title = title;
    // mark the title as changed before scheduling a rebind
    synchronized (this) {
      dirtyFlags |= 1L;
    }
    super.requestRebind();
  }
}
