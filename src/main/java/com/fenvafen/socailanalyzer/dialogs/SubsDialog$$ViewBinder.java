/*
 * Binds the subscription dialog's views and click handlers and returns an unbinder that undoes
 * them. bind looks up each required view by id in the source, casts it and stores it in the
 * dialog's field. For the close image and the three plan buttons, it also attaches a debouncing
 * click listener that forwards to the dialog's handler. The unbinder keeps those four clicked
 * views so unbind can detach their listeners and null the fields, and it may be called only once.
 */
package com.fenvafen.socailanalyzer.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.visitors.R;

public class SubsDialog$$ViewBinder<T extends SubsDialog> implements ViewBinder<T> {
  /**
   * Butter Knife's findRequiredView throws if an id is absent from the source, and the description
   * string names the field or method in that error, so a layout missing any of these ids fails
   * here.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.bestOffer, "field 'bestOffer'");
    target.bestOffer = finder.castView(view, R.id.bestOffer, "field 'bestOffer'");
    view = finder.findRequiredView(source, R.id.imgClose, "field 'imgClose' and method 'imgCloseClick'");
    target.imgClose = finder.castView(view, R.id.imgClose, "field 'imgClose'");
    // The view is kept in the unbinder because its click listener must be detached later,
    // separately from nulling the field.
    unbinder.view2131624202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imgCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imageBG, "field 'imageBG'");
    target.imageBG = finder.castView(view, R.id.imageBG, "field 'imageBG'");
    view = finder.findRequiredView(source, R.id.button1_2, "field 'button1_2'");
    target.button1_2 = finder.castView(view, R.id.button1_2, "field 'button1_2'");
    view = finder.findRequiredView(source, R.id.button2_2, "field 'button2_2'");
    target.button2_2 = finder.castView(view, R.id.button2_2, "field 'button2_2'");
    view = finder.findRequiredView(source, R.id.button2_3, "field 'button2_3'");
    target.button2_3 = finder.castView(view, R.id.button2_3, "field 'button2_3'");
    // The plan buttons have no field on the dialog, only a click handler, so the unbinder's
    // reference is the only place the view is kept.
    view = finder.findRequiredView(source, R.id.btnSubs1, "method 'relButton1Click'");
    unbinder.view2131624207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs2, "method 'relButton2Click'");
    unbinder.view2131624211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs3, "method 'relButton3Click'");
    unbinder.view2131624215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relButton3Click();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound dialog until unbind and keeps the views whose listeners it must remove.
   */
  protected static class InnerUnbinder<T extends SubsDialog> implements Unbinder {
    private T target;

    View view2131624202;

    View view2131624207;

    View view2131624211;

    View view2131624215;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target is nulled after clearing, so a second call finds null and throws instead of
     * clearing twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field set in bind and detaches all four listeners, so the views no longer call
     * back into the dialog.
     */
    protected void unbind(T target) {
      target.bestOffer = null;
      view2131624202.setOnClickListener(null);
      target.imgClose = null;
      target.imageBG = null;
      target.button1_2 = null;
      target.button2_2 = null;
      target.button2_3 = null;
      view2131624207.setOnClickListener(null);
      view2131624211.setOnClickListener(null);
      view2131624215.setOnClickListener(null);
    }
  }
}
