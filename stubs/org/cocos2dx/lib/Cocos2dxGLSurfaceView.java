// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the engine's GL renderer is not rebuilt): a plain view in
// one solid colour that counts each touch for the click-counted interstitials.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public static int clickCountBeforeAdShow;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(33, 150, 243));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            clickCountBeforeAdShow++;
        return true;
    }
}
