package com.calrinia.inotifyx.notificationosx.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyx.notificationosx.R;

/**
 * Binds the four views and both click targets of AdsActivity. unbind detaches them again.
 */
public class AdsActivity_ViewBinding implements Unbinder {
  private AdsActivity target;

  private View refreshView;

  private View closeView;

  @UiThread
  public AdsActivity_ViewBinding(final AdsActivity target, View source) {
    this.target = target;

    View view;
    target.layoutContainer = b_2.a(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
    target.adContainer = b_2.a(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
    target.lightBoxAnimation = b_2.a(source, R.id.lightBoxAnimation, "field 'lightBoxAnimation'", LottieAnimationView.class);
    target.giftAnimationView = b_2.a(source, R.id.giftAnimationView, "field 'giftAnimationView'", LottieAnimationView.class);
    // Refresh and close both route to the same onClicked, which switches on the view id.
    view = b_2.a(source, R.id.iv_refresh, "method 'onClicked'");
    // Kept in fields only so unbind can remove the click listeners.
    refreshView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clicked) {
        target.onClicked(clicked);
      }
    });
    view = b_2.a(source, R.id.btn_close, "method 'onClicked'");
    closeView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clicked) {
        target.onClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdsActivity target = this.target;
    // unbind may run only once. A second call throws because target was already cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are touched, so a repeated call fails without side effects.
    this.target = null;

    target.layoutContainer = null;
    target.adContainer = null;
    target.lightBoxAnimation = null;
    target.giftAnimationView = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
