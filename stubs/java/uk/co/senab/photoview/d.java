// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview.d): holds the tap listener type.
package uk.co.senab.photoview;

public final class d {
    private d() {
    }

    /** Lettered name of OnViewTapListener: the view was tapped. */
    public interface e {
        void a();
    }
}
