package com.quarevo.shiyan.view;

import com.quarevo.shiyan.util.SquareCornerTransform;

/**
 * Picasso transformation: the largest centred circle of the image, i.e. a square whose corner
 * radius is half its side.
 */
public class CircleTransform extends SquareCornerTransform {

    public CircleTransform() {
        super(0.5f);
    }
}
