package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Stand-in for data binding's runtime (not the real library): a ViewStub of a bound layout; once
 * inflated, it holds the inflated view and its binding, then tells its listener.
 */
public class ViewStubProxy {
    private ViewStub mViewStub;
    private View mRoot;
    private ViewDataBinding mViewDataBinding;
    private ViewStub.OnInflateListener mOnInflateListener;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mRoot = inflated;
                // Binds with the default component rather than the containing binding's, and does
                // not rebind the containing binding afterwards; the library does both.
                mViewDataBinding = DataBindingUtil.bind(DataBindingUtil.getDefaultComponent(), inflated, stub.getLayoutResource());
                mViewStub = null;
                if (mOnInflateListener != null) {
                    mOnInflateListener.onInflate(stub, inflated);
                    mOnInflateListener = null;
                }
            }
        });
    }

    public boolean isInflated() {
        return mRoot != null;
    }

    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }

    public ViewStub getViewStub() {
        return mViewStub;
    }

    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (mViewStub != null) {
            mOnInflateListener = listener;
        }
    }
}
