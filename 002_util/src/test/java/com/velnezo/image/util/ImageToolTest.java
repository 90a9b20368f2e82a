package com.velnezo.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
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

	private File source() throws Exception {
		File f = tmp.newFile("src.png");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_3BYTE_BGR), "png", f);
		return f;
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
		ImageTool.resize(source(), out.getPath(), 33, 77, 0.9f);
		BufferedImage img = ImageIO.read(out);
		assertEquals(33, img.getWidth());
		assertEquals(77, img.getHeight());
	}

	@Test
	public void unreadableImageIsPrintedNotThrown() {
		File out = new File(tmp.getRoot(), "none.jpg");
		ImageTool.resize(new File(tmp.getRoot(), "missing.png"), out.getPath(), 0.5f);
		ImageTool.resize(new File(tmp.getRoot(), "missing.png"), out.getPath(), 10, 10, 0.5f);
		assertFalse(out.exists());
	}
}
