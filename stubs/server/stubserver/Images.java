/* Pictures the servers' stand-in draws: captcha PNGs, placeholder PNGs (faces, icons) and K-line GIFs. */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws pictures in memory: a captcha with random noise lines and jittered, randomly coloured
 * characters, and single-colour images whose hue comes from the name's hash, each encoded through
 * ImageIO.
 */
final class Images {
	/** The captcha: the code's characters in dark colours on a light ground with a few noise lines. */
	static byte[] captcha(String code) {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, 100, 40);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
			g.drawLine(r.nextInt(100), r.nextInt(40), r.nextInt(100), r.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30 + r.nextInt(5) - 2);
		}
		g.dispose();
		return encode(img, "png");
	}

	/** A solid picture whose colour follows the name, so each id keeps its own look. */
	static byte[] solid(String name, int w, int h, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return encode(img, format);
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
