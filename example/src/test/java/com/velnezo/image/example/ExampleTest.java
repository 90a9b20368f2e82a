/*
 * Runs Example.main against ImageCenterStub on a free port, using an 80x60 JPEG and the sample
 * video of module 001_util. It then checks that the stub stored one file in each of the two upload
 * folders and that each written image has the expected width.
 */
package com.velnezo.image.example;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.ImageCenterStub;

public class ExampleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int width(File file) throws Exception {
        return ImageIO.read(file).getWidth();
    }

    @Test
    public void runsTheJobs() throws Exception {
        File store = tmp.newFolder("store");
        HttpServer server = ImageCenterStub.start(0, store);
        File image = tmp.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_3BYTE_BGR), "jpg", image);
        File out = new File(tmp.getRoot(), "out");
        try {
            // The relative video path assumes the example module folder is the working directory.
            Example.main(new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + ImageCenterStub.UPLOAD, image.getPath(),
                    "../001_util/src/test/resources/test.mp4", out.getPath()});
        } finally {
            // The server is stopped in finally, so it is released even when main throws.
            server.stop(0);
        }
        // The stub stores under namespace/project/module, so the service's upload lands in
        // example/example/images and the media upload in example/example/media.
        assertEquals(1, new File(store, "example/example/images").list().length);
        assertEquals(1, new File(store, "example/example/media").list().length);
        // Half of the 80-pixel source width gives 40.
        assertEquals(40, width(new File(out, "half.jpg")));
        assertEquals(100, width(new File(out, "small.jpg")));
        assertEquals(100, width(new File(out, "frame_small.jpg")));
    }
}
