/*
 * Reads an image file, scales it to the given width and length with Nutz Images, and writes the
 * result to smallImageName.
 */
package com.velnezo.image.util;

import java.awt.image.BufferedImage;
import java.io.File;

import org.nutz.img.Images;

public class NutzImageTool {

    /**
     * 图片转小图
     */
    public static void resize(File file, String smallImageName, int smallImageWidth, int smallImageLength) {
        BufferedImage bfim = Images.read(file);
        bfim = Images.zoomScale(bfim, smallImageWidth, smallImageLength);
        Images.write(bfim, new File(smallImageName));
    }

}
