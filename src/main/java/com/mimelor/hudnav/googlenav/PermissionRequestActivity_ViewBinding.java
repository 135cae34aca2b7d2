/*
 * Sets PermissionRequestActivity's mGroupListView to the view with id groupListView. It throws at
 * bind time if that view is missing or of another type, and unbind clears the field again.
 */
package com.mimelor.hudnav.googlenav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.mimelor.hudnav.R;

/**
 * Wires PermissionRequestActivity's group list, and undoes it in unbind.
 */
public class PermissionRequestActivity_ViewBinding implements Unbinder {
  private PermissionRequestActivity target;

  @UiThread
  public PermissionRequestActivity_ViewBinding(PermissionRequestActivity target) {
    // With no root view given, the lookup runs in the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionRequestActivity_ViewBinding(PermissionRequestActivity target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionRequestActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
  }
}
