/*
 * Runs VideoTool's frame grabbing on a sample video in the test resources, writing into a
 * temporary folder for each test. It checks the returned paths, the sizes of the written images,
 * that the grabber releases the video, and the null answer for a missing video or frame.
 */
package com.velnezo.image.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoToolTest {
    /**
     * This relative path resolves against the working directory, so the tests must run from the
     * 001_util module folder.
     */
    private static final String VIDEO = "src/test/resources/test.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fetchesFrameAfterSkippedOnes() throws Exception {
        String dir = tmp.getRoot().getPath();
        String ret = VideoTool.fetchImageFromVideo(VIDEO, dir, "a");
        assertEquals(dir + File.separator + "a_6.jpg", ret);
        assertEquals(64, ImageIO.read(new File(ret)).getWidth());
        // the grabber is closed: no open descriptor is left on the video
        File video = new File(VIDEO).getCanonicalFile();
        // On Linux, /proc/self/fd lists this process's open descriptors as links. Resolving each
        // one to its canonical file shows whether the video is still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(video, fd.getCanonicalFile());
        }
    }

    @Test
    public void fetchesFrameAndSmallImage() throws Exception {
        String dir = tmp.getRoot().getPath();
        // With a small name and size, the returned path is that of the small image, sized 32 by
        // 20, not that of the frame.
        String ret = VideoTool.fetchImageFromVideo(VIDEO, dir, "a", "small", 32, 20);
        assertEquals(dir + File.separator + "small.jpg", ret);
        BufferedImage small = ImageIO.read(new File(ret));
        assertEquals(32, small.getWidth());
        assertEquals(20, small.getHeight());
    }

    @Test
    public void fetchesFrameAndCopyByRate() throws Exception {
        // A rate of 0.5 turns the 64-wide frame into 32; the expected height of 24 implies a frame
        // 48 high.
        VideoTool.fetchImageFromVideo(VIDEO, tmp.getRoot().getPath(), "a", "half", 0.5f);
        BufferedImage half = ImageIO.read(new File(tmp.getRoot(), "half.jpg"));
        assertEquals(32, half.getWidth());
        assertEquals(24, half.getHeight());
    }

    @Test
    public void missingVideoOrFrameGivesNull() {
        String dir = tmp.getRoot().getPath();
        assertNull(VideoTool.fetchImageFromVideo(dir + "/missing.mp4", dir, "a"));
        assertNull(VideoTool.fetchImageFromVideo(dir + "/missing.mp4", dir, "a", "small", 32, 20));
        // A null frame gives null rather than an exception.
        assertNull(VideoTool.doExecuteFrame(null, dir, "a", 0));
    }
}
