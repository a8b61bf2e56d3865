// Stand-in for the image loader's ImageScaleType (com.b.a.b.a.d): the one constant the app uses; c_2 maps it onto universal-image-loader's by name.
package com.b.a.b.a;

public enum d {
    NONE_SAFE
}
