/*
 * Runs each job of the library once, in order. It uploads the image through FileUploadService and
 * through FileUploadUtil.uploadMedia, then writes a half-size copy and a 100x75 copy into the
 * output folder. Last, it takes a frame and a 100x75 small image from the video. Results and paths
 * go to standard output.
 */
package com.velnezo.image.example;

import java.io.File;

import com.alibaba.fastjson.JSON;
import com.velnezo.image.util.FileUploadService;
import com.velnezo.image.util.FileUploadUtil;
import com.velnezo.image.util.ImageTool;
import com.velnezo.image.util.NutzImageTool;
import com.velnezo.image.util.VideoTool;

/**
 * Shows the library at work. Args: upload url, image, video, output folder.
 */
public class Example {

    public static void main(String[] args) {
        String url = args[0];
        File image = new File(args[1]);
        // All four arguments are required, and the video in args[2] is read only at the last step.
        // The folder is created first because the resize and frame steps write into it.
        String folder = args[3];
        new File(folder).mkdirs();

        // Arguments are url, namespace, user, project and module, so uploads go to
        // example/example/images.
        FileUploadService service = new FileUploadService(url, "example", "demo", "example", "images");
        System.out.println("uploaded image: " + service.uploadFile(image, 1));
        System.out.println("uploadMedia: " + JSON.toJSONString(FileUploadUtil.uploadMedia(url, image, "example", "example", "media", "demo", 1, 100, 75)));

        String half = folder + File.separator + "half.jpg";
        ImageTool.resize(image, half, 0.5f);
        System.out.println("resized by 0.5: " + half);
        String small = folder + File.separator + "small.jpg";
        NutzImageTool.resize(image, small, 100, 75);
        System.out.println("small image 100x75: " + small);

        System.out.println("video frame, small image 100x75: " + VideoTool.fetchImageFromVideo(args[2], folder, "frame", "frame_small", 100, 75));
    }
}
