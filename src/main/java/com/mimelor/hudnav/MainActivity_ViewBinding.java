/*
 * Connects MainActivity to its layout for ButterKnife: the constructor finds tvBleStatus and six
 * buttons in the source view and routes every button's clicks to onViewClicked, and unbind undoes
 * this. The one-argument constructor uses the window's decor view as the source. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.mimelor.hudnav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null target marks the bindings as already released.
   */
  private MainActivity target;

  /**
   * Each button view is kept so that unbind can remove its click listener.
   */
  private View btnNavView;
  private View btnNavTestView;
  private View btnNavTest2View;
  private View btnSettingView;
  private View btnBluetoothView;
  private View btnGoogleNavView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers fail, quoting the given description, when an id is absent from
    // source, so the layout must contain all seven views.
    target.tvBleStatus = Utils.findRequiredViewAsType(source, R.id.tvBleStatus, "field 'tvBleStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnNav, "method 'onViewClicked'");
    btnNavView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before doClick forwards the
    // clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavTest, "method 'onViewClicked'");
    btnNavTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavTest2, "method 'onViewClicked'");
    btnNavTest2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSetting, "method 'onViewClicked'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBluetooth, "method 'onViewClicked'");
    btnBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoogleNav, "method 'onViewClicked'");
    btnGoogleNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's reference to the bound view and removes each button's listener, since
    // each listener captures the activity.
    target.tvBleStatus = null;

    btnNavView.setOnClickListener(null);
    btnNavView = null;
    btnNavTestView.setOnClickListener(null);
    btnNavTestView = null;
    btnNavTest2View.setOnClickListener(null);
    btnNavTest2View = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    btnBluetoothView.setOnClickListener(null);
    btnBluetoothView = null;
    btnGoogleNavView.setOnClickListener(null);
    btnGoogleNavView = null;
  }
}
