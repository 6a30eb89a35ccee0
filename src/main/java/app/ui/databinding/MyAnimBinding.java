/*
 * Holds direct references to the my_anim layout's video view, channel-number text and login stub,
 * each looked up once by id from the root.
 */
package app.ui.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.whaletv.three2one.R;
import com.widget.media.LiveIjkVideoView;

/** Binding of layout my_anim, in the shape that data binding's compiler generates. */
public class MyAnimBinding extends ViewDataBinding {
    public final LiveIjkVideoView videoView;
    public final ViewStubProxy loginVs;
    public final TextView chalNumTxt;

    public MyAnimBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        videoView = root.findViewById(R.id.videoView);
        // The stub is wrapped in a ViewStubProxy so the login view can be inflated later and its
        // binding read afterwards, which StubInflateListener does through loginVs.getBinding().
        loginVs = new ViewStubProxy((ViewStub) root.findViewById(R.id.loginVs));
        chalNumTxt = root.findViewById(R.id.chalNumTxt);
    }
}
