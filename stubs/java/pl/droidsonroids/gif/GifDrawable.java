// Stand-in for android-gif-drawable's GifDrawable: shows the first frame of a gif from a file or a raw resource, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res.openRawResource(id)));
    }

    public GifDrawable(File file) throws IOException {
        super((Resources) null, decode(new FileInputStream(file)));
    }

    private static Bitmap decode(InputStream in) throws IOException {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
