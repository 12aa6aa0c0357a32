// Stand-in for a GPU brightness filter (a renderer; its served builds need a newer Picasso than
// 2.5.2): the picture passes unchanged.
package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BrightnessFilterTransformation implements Transformation {

    private final float brightness;

    public BrightnessFilterTransformation(Context context, float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "BrightnessFilterTransformation(brightness=" + brightness + ")";
    }
}
