/*
 * Hosts a GLSurfaceView in a fragment: onCreate builds the surface and attaches the renderer from
 * createRenderer, onCreateView hands back that same view, and the resume and pause callbacks start
 * and stop its GL thread.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a GL surface drawn by the renderer that the subclass creates.
 */
public abstract class BaseFragment extends Fragment {

    protected GLSurfaceView mSurfaceView;
    protected ABasicRenderer mRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new GLSurfaceView(getActivity());
        // Must come before setRenderer, which starts the GL thread with an OpenGL ES 2 context.
        mSurfaceView.setEGLContextClientVersion(2);
        mRenderer = createRenderer();
        mSurfaceView.setRenderer(mRenderer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mSurfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSurfaceView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSurfaceView.onPause();
    }

    protected abstract ABasicRenderer createRenderer();
}
