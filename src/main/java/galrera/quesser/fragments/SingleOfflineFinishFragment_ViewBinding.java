/*
 * Sets SingleOfflineFinishFragment's recyclerView from the source view when constructed and sets
 * it back to null in unbind. Between those two calls the field holds the bound view; after unbind
 * it is null.
 */
package galrera.quesser.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galrera.quesser.R;

/**
 * Binds the result list of SingleOfflineFinishFragment. A missing id or a wrong view type throws
 * while binding.
 */
public class SingleOfflineFinishFragment_ViewBinding implements Unbinder {
  private SingleOfflineFinishFragment target;

  @UiThread
  public SingleOfflineFinishFragment_ViewBinding(SingleOfflineFinishFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleOfflineFinishFragment target = this.target;
    // Unbinding twice throws, because the first call set target to null before it cleared the
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
