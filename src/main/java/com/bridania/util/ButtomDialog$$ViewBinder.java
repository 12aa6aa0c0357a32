/*
 * Connects the three ButtomDialog views to its fields and click methods. bind looks up each
 * required view in the given source, casts it into the matching field and attaches a debouncing
 * click listener that calls the dialog's handler. unbind clears the fields again.
 */
package com.bridania.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridania.midasapp.R;

public class ButtomDialog$$ViewBinder<T extends com.bridania.util.ButtomDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the layout lacks the id, so the
        // layout must contain btnCancel, tvGallery and tvTakePicture.
        view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancel'");
        target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap calls onCancel once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(
                    View p0
                ) {
                    target.onCancel();
                }
            });
        view = finder.findRequiredView(source, R.id.tvGallery, "field 'tvGallery' and method 'onCallGallery'");
        target.tvGallery = finder.castView(view, R.id.tvGallery, "field 'tvGallery'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(
                    View p0
                ) {
                    target.onCallGallery();
                }
            });
        view = finder.findRequiredView(source, R.id.tvTakePicture, "field 'tvTakePicture' and method 'onTakePicture'");
        target.tvTakePicture = finder.castView(view, R.id.tvTakePicture, "field 'tvTakePicture'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(
                    View p0
                ) {
                    target.onTakePicture();
                }
            });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared; the listeners stay on the views themselves.
        target.btnCancel = null;
        target.tvGallery = null;
        target.tvTakePicture = null;
    }
}
