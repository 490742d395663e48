/*
 * Binds the settings screen's toolbar field and attaches debouncing click listeners to two rows
 * and the log-out button. Each listener forwards the clicked view to the matching handler. The
 * returned unbinder keeps those three views so that unbind, allowed only once, can detach the
 * listeners and null the toolbar field.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.visitors.R;

public class FragmentInfo$$ViewBinder<T extends FragmentInfo> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the layout lacks the toolbar id, with the field name in the
    // message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The rows have no field, only a handler, so the view is kept in the unbinder for later
    // listener removal.
    view = finder.findRequiredView(source, R.id.relRow1, "method 'relRow1Clicked'");
    unbinder.view2131624233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view p0 is passed through because these handlers take a View parameter.
        target.relRow1Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.relRow2, "method 'relRow2Clicked'");
    unbinder.view2131624235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.relRow2Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogOut, "method 'logOutClicked'");
    unbinder.view2131624237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logOutClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FragmentInfo> implements Unbinder {
    private T target;

    View view2131624233;

    View view2131624235;

    View view2131624237;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling the target after clearing makes any second call throw rather than touch released
     * views.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Undoes everything bind set: the toolbar field and all three click listeners.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      view2131624233.setOnClickListener(null);
      view2131624235.setOnClickListener(null);
      view2131624237.setOnClickListener(null);
    }
  }
}
