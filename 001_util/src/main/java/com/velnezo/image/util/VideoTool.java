/*
 * Takes a still image from a video with JavaCV's FFmpegFrameGrabber and saves the first usable
 * frame as a JPG in the target folder. The three-argument fetchImageFromVideo does the extraction
 * and returns the saved path or null. The two longer overloads call it and then make a thumbnail
 * next to it: one with a fixed width and length through NutzImageTool, the other with a rate
 * through ImageTool. doExecuteFrame converts and writes one frame and is used by the extraction
 * loop.
 */
package com.velnezo.image.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public class VideoTool {
    private static final Logger log = Logger.getLogger(VideoTool.class);

    /**
     * Manual demo run with fixed local paths and a rate of 0.2.
     */
    public static void main(String[] args) throws FrameGrabber.Exception {
        fetchImageFromVideo("F:\\visual studio 2016\\665.mp4", "F:\\visual studio 2016", "xxxooonimmm", "xxxooonimm", 0.2f);

    }

    /**
     * @param imageName 需要且不带扩展名称
     * @param smallImageName 不带扩展名称
     */
    public static String fetchImageFromVideo(String videoPath, String imagePath, String imageName, String smallImageName, Integer smallImageWidth, Integer smallImageLength) {

        // The full frame image stays on disk, and the thumbnail is written as smallImageName.jpg
        // in the same folder.
        String ret = fetchImageFromVideo(videoPath, imagePath, imageName);
        if (StringUtils.isNotBlank(ret)) {
            NutzImageTool.resize(new File(ret), imagePath + File.separator + smallImageName + ".jpg", smallImageWidth, smallImageLength);
            return imagePath + File.separator + smallImageName + ".jpg";

        }
        // Reached when no frame was saved, so no thumbnail is made.
        return null;
    }

    /**
     * Returns nothing, so the caller must rebuild the thumbnail path itself, and a failed
     * extraction is silent.
     */
    public static void fetchImageFromVideo(String videoPath, String imagePath, String imageName, String smallImageName,
            float rate) {

        String ret = fetchImageFromVideo(videoPath, imagePath, imageName);
        if (StringUtils.isNotBlank(ret)) {
            ImageTool.resize(new File(ret), imagePath + File.separator + smallImageName + ".jpg", rate);

        }
    }

    /**
     * @param imageName 需要且不带扩展名称
     */
    public static String fetchImageFromVideo(String videoPath, String imagePath, String imageName) {
        // closing the grabber stops and releases it
        try (FFmpegFrameGrabber ff = FFmpegFrameGrabber.createDefault(videoPath)) {
            ff.start();
            // The loop runs up to this reported frame count and stops early at the first frame
            // that is saved.
            int ffLength = ff.getLengthInFrames();
            Frame f;
            for (int i = 0; i < ffLength; i++) {
                // A null frame or a frame without image data does not end the loop, which moves on
                // to the next index.
                f = ff.grabFrame();
                // skip the first frames, which are often blank
                if (i > 5 && (f != null) && (f.image != null)) {
                    // The first candidate index is 6, so with imageName "cover" the file is
                    // imagePath/cover_6.jpg.
                    String ret = doExecuteFrame(f, imagePath, imageName, i);
                    if (StringUtils.isNotBlank(ret)) {
                        return ret;
                    }
                }
            }
        } catch (FrameGrabber.Exception e) {
            // Grabber errors are logged and the method returns null instead of throwing.
            log.error("处理出错", e);
        }
        return null;
    }

    /**
     * Returns the written file path, or null when the frame has no image or the write fails.
     */
    public static String doExecuteFrame(Frame f, String targetFilePath, String targetFileName, int index) {

        if (null == f || null == f.image) {
            return null;
        }
        Java2DFrameConverter converter = new Java2DFrameConverter();
        String imageFormat = "jpg";
        // The frame index in the name keeps files from different indices apart, while a repeat
        // with the same index replaces the earlier file.
        String fileName = targetFilePath + File.separator + targetFileName + "_" + index + "." + imageFormat;
        BufferedImage bi = converter.getBufferedImage(f);
        File output = new File(fileName);
        try {
            ImageIO.write(bi, imageFormat, output);
            return fileName;
        } catch (IOException e) {
            log.error("从视频读取图片出错", e);
        }

        return null;
    }

}
