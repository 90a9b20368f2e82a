/*
 * Checks ImageTool.resize on PNG sources written into a temporary folder for each test. It covers
 * scaling by a rate, scaling to a given width and height, a source that reads back with a custom
 * image type, and a missing source. Each output is read back with ImageIO to check its size.
 */
package com.velnezo.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every call writes src.png, and newFile fails when the file already exists, so each test may
	 * call this once.
	 */
	private File source(BufferedImage image) throws Exception {
		File f = tmp.newFile("src.png");
		ImageIO.write(image, "png", f);
		return f;
	}

	private File source() throws Exception {
		// The default source is 80 by 60, so a rate of 0.5 gives 40 by 30.
		return source(new BufferedImage(80, 60, BufferedImage.TYPE_3BYTE_BGR));
	}

	@Test
	public void resizeByRateHalvesAndWritesJpeg() throws Exception {
		File out = new File(tmp.getRoot(), "half.png");
		ImageTool.resize(source(), out.getPath(), 0.5f);
		BufferedImage img = ImageIO.read(out);
		assertEquals(40, img.getWidth());
		assertEquals(30, img.getHeight());
		// JPEG whatever the suffix
		byte[] head = Arrays.copyOf(Files.readAllBytes(out.toPath()), 2);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
	}

	@Test
	public void resizeToWidthAndHeight() throws Exception {
		File out = new File(tmp.getRoot(), "sized.jpg");
		// 33 by 77 does not keep the 4:3 source ratio, so the test shows that width and height are
		// applied as given.
		ImageTool.resize(source(), out.getPath(), 33, 77, 0.9f);
		BufferedImage img = ImageIO.read(out);
		assertEquals(33, img.getWidth());
		assertEquals(77, img.getHeight());
	}

	@Test
	public void resizesCustomTypedImage() throws Exception {
		// a grey PNG with alpha reads back as TYPE_CUSTOM
		ColorModel grey = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		File out = new File(tmp.getRoot(), "grey.jpg");
		ImageTool.resize(source(new BufferedImage(grey, grey.createCompatibleWritableRaster(80, 60), false, null)), out.getPath(), 0.5f);
		assertEquals(40, ImageIO.read(out).getWidth());
	}

	@Test
	public void unreadableImageIsPrintedNotThrown() {
		File out = new File(tmp.getRoot(), "none.jpg");
		// Neither overload may throw for a missing source; the test passes only if both return and
		// no output file is written.
		ImageTool.resize(new File(tmp.getRoot(), "missing.png"), out.getPath(), 0.5f);
		ImageTool.resize(new File(tmp.getRoot(), "missing.png"), out.getPath(), 10, 10, 0.5f);
		assertFalse(out.exists());
	}
}
