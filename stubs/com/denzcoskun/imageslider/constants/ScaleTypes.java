// Stand-in for the image slider library, which no registry here serves.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
