/*
 * Scales an image file to new dimensions and writes the result as a JPEG. The rate overload works
 * out the target size from the source and calls the width and height overload, which does the
 * drawing and encoding. Errors are printed with their stack traces rather than thrown, so a failed
 * call simply leaves no output or a partial output file.
 */
package com.velnezo.image.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class ImageTool {
	public static void resize(File file, String newFileName, float rate) {
		try {
			// Get original image
			BufferedImage oldBufferedImage = ImageIO.read(file);

			// Calculate original image size
			int oldWidth = oldBufferedImage.getWidth(null);
			int oldHeight = oldBufferedImage.getHeight(null);

			// The sizes are truncated: rate 0.5 on an 801x600 image gives 400x300. The same rate
			// is also passed on as the JPEG quality.
			resize(file, newFileName, (int) (rate * oldWidth),
					(int) (rate * oldHeight), rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resize(File file, String newFileName, int newWidth,
			int newHeight, float JPEGcompression) {
		ImageOutputStream ios = null;
		ImageWriter imageWriter = null;
		FileOutputStream newImageOut = null;

		// Create new image
		try {
			BufferedImage oldBufferedImage = ImageIO.read(file);
			// JPEG takes no palette or alpha, so the new image is plain RGB whatever the source.
			BufferedImage newImage = new BufferedImage(newWidth, newHeight,
					BufferedImage.TYPE_INT_RGB);

			// draw original image in new image's graphics
			newImage.getGraphics().drawImage(
					oldBufferedImage.getScaledInstance(newWidth, newHeight,
							Image.SCALE_SMOOTH), 0, 0, null);

			newImageOut = new FileOutputStream(new File(newFileName));

			// Takes the first writer registered for the "jpg" suffix.
			imageWriter = ImageIO.getImageWritersBySuffix("jpg").next();
			ios = ImageIO.createImageOutputStream(newImageOut);
			imageWriter.setOutput(ios);

			IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(
					new ImageTypeSpecifier(newImage), null);

			// .jpg compression
			JPEGImageWriteParam jpegParams = null;
			// Only a value from 0 to 1 sets an explicit quality. Otherwise jpegParams stays null
			// and the writer uses its default settings.
			if (JPEGcompression >= 0 && JPEGcompression <= 1f) {
				jpegParams = (JPEGImageWriteParam) imageWriter
						.getDefaultWriteParam();

				jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
				jpegParams.setCompressionQuality(JPEGcompression);
			}

			imageWriter.write(imageMetaData,
					new IIOImage(newImage, null, null), jpegParams);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The image stream is closed before the file stream it wraps, and the writer is
			// disposed to free its native resources.
			try {
				if (ios != null) {
					ios.close();
				}
				if (imageWriter != null) {
					imageWriter.dispose();
				}
				if(newImageOut!=null){
					newImageOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
