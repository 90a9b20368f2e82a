/*
 * Writes an 80x60 JPEG into a temporary folder for the test, resizes it with NutzImageTool.resize
 * to 20 by 40, and reads the result back to check both sides, so the output need not keep the
 * source ratio.
 */
package com.velnezo.image.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NutzImageToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resizesToWidthAndLength() throws Exception {
        File src = tmp.newFile("src.jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_3BYTE_BGR), "jpg", src);
        File out = new File(tmp.getRoot(), "small.jpg");
        NutzImageTool.resize(src, out.getPath(), 20, 40);
        BufferedImage img = ImageIO.read(out);
        assertEquals(20, img.getWidth());
        assertEquals(40, img.getHeight());
    }
}
