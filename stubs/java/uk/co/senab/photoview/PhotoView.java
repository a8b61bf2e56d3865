// Stand-in for PhotoView: an ImageView whose taps go to its tap listener, loaded image or not.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** setOnViewTapListener. */
    public void a(final d.e listener) {
        // This stub delivers taps as plain clicks and has none of PhotoView's pinch or double-tap
        // zoom.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a();
            }
        });
    }
}
