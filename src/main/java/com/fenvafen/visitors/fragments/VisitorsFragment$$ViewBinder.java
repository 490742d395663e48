/*
 * Binds the fragment's views to its fields: bind looks up the popup view and the analyzer button
 * in the source, stores both on the target, and routes button clicks to analyzerBtnClicked through
 * a debounced listener. The returned unbinder keeps the button view so that unbind can detach that
 * listener and clear both fields.
 */
package com.fenvafen.visitors.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.visitors.R;

public class VisitorsFragment$$ViewBinder<T extends com.fenvafen.visitors.fragments.VisitorsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.analyzerPopup, "field 'analyzerPopup'");
    target.analyzerPopup = view;
    // findRequiredView fails when the id is absent, and its message names both the field and the
    // click method that need this view.
    view = finder.findRequiredView(source, R.id.btnGoToAnalyzer, "field 'btnGoToAnalyzer' and method 'analyzerBtnClicked'");
    target.btnGoToAnalyzer = finder.castView(view, R.id.btnGoToAnalyzer, "field 'btnGoToAnalyzer'");
    // The unbinder keeps its own reference because target.btnGoToAnalyzer is cleared during
    // unbind.
    unbinder.btnGoToAnalyzerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.analyzerBtnClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.fenvafen.visitors.fragments.VisitorsFragment> implements Unbinder {
    private T target;

    View btnGoToAnalyzerView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Target is nulled after the first unbind, so a second call throws instead of touching stale
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.analyzerPopup = null;

      btnGoToAnalyzerView.setOnClickListener(null);
      target.btnGoToAnalyzer = null;
    }
  }
}
