/*
 * Base for the list tabs: onCreateView inflates one shared layout and keeps its RecyclerView,
 * loading overlay and float button in fields for subclasses. Each subclass fills in loadData and
 * stores its RxJava subscription in requestDisposable, which onDestroyView disposes before the
 * view is released.
 */
package com.pridalor.music.player.offline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dobimobi.offline.music.player.R;

import io.reactivex.disposables.Disposable;

public abstract class CommonFragment extends Fragment {
    protected Disposable requestDisposable = null;

    protected View rootView;
    protected RecyclerView recyclerView;
    protected FrameLayout loadingLayout;
    protected ImageView floatButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView            = inflater.inflate(R.layout.fragment_common, container, false);
        recyclerView        = rootView.findViewById(R.id.recyclerView);
        loadingLayout       = rootView.findViewById(R.id.loadingLayout);
        floatButton    = rootView.findViewById(R.id.floatBtn);
        return rootView;
    }

    /**
     * Subclasses that override this must call super, otherwise the pending request is never
     * disposed.
     */
    @CallSuper
    @Override
    public void onDestroyView() {
        disposeRequest();
        super.onDestroyView();
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void loadData();

    protected void showLoading(boolean visible) {
        // Does nothing if onCreateView has not yet set loadingLayout.
        if (loadingLayout != null) loadingLayout.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    protected void disposeRequest() {
        // An already-disposed subscription is left as is; a live one is disposed and the field
        // cleared.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
