/*
 * Looks up the QMUIGroupListView with id groupListView under a source view and stores it in
 * SettingActivity's mGroupListView, then clears that field in unbind. The one-argument constructor
 * uses the window's decor view as the source. findRequiredViewAsType throws if the view is missing
 * or has another type.
 */
package com.mimelor.hudnav.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mimelor.hudnav.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * Wires SettingActivity's group list, and undoes it in unbind.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A binding can be cleared only once, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
  }
}
