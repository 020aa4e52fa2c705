package app.databinding;

import android.view.View;

/**
 * Binding of a layout without variables (the video cards): nothing to observe or to bind.
 */
public class EmptyBindingImpl extends EmptyBinding {
    public EmptyBindingImpl(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
