// Stand-in for libGDX's gdx2d natives: PNG/JPEG decoded with javax.imageio, pixels kept as RGBA8888 in Java and
// drawn on in Java.
package gdxhost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false)
public class ShadowGdx2DPixmap {

	private static final Map<Long, ByteBuffer> pixmaps = new ConcurrentHashMap<Long, ByteBuffer>();
	private static final Map<Long, Integer> widths = new ConcurrentHashMap<Long, Integer>();
	private static long nextPtr = 1;
	private static String failure;

	@Implementation
	protected static synchronized ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			failure = "unsupported image";
			return null;
		}
		ByteBuffer pixels = newPixmap(nativeData, image.getWidth(), image.getHeight(), requestedFormat);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				pixels.putInt((y * image.getWidth() + x) * 4, (argb << 8) | (argb >>> 24));
			}
		}
		return pixels;
	}

	@Implementation
	protected static synchronized ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		long ptr = nextPtr++;
		pixmaps.put(ptr, pixels);
		widths.put(ptr, width);
		nativeData[0] = ptr;
		nativeData[1] = width;
		nativeData[2] = height;
		// Every pixmap here is RGBA8888, whatever format is asked for or the image holds; gdx2d
		// keeps a loaded image's own channels, such as RGB888 for a JPEG, and makes new pixmaps in
		// the asked format.
		nativeData[3] = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		return pixels;
	}

	@Implementation
	protected static synchronized void free(long pixmap) {
		pixmaps.remove(pixmap);
		widths.remove(pixmap);
	}

	@Implementation
	protected static void clear(long pixmap, int color) {
		ByteBuffer pixels = pixmaps.get(pixmap);
		for (int i = 0; i < pixels.capacity(); i += 4) {
			pixels.putInt(i, color);
		}
	}

	@Implementation
	protected static void setPixel(long pixmap, int x, int y, int color) {
		ByteBuffer pixels = pixmaps.get(pixmap);
		int width = widths.get(pixmap);
		if (x >= 0 && y >= 0 && x < width && y < pixels.capacity() / 4 / width) {
			pixels.putInt((y * width + x) * 4, color);
		}
	}

	@Implementation
	protected static int getPixel(long pixmap, int x, int y) {
		ByteBuffer pixels = pixmaps.get(pixmap);
		int width = widths.get(pixmap);
		if (x < 0 || y < 0 || x >= width || y >= pixels.capacity() / 4 / width) {
			return 0;
		}
		return pixels.getInt((y * width + x) * 4);
	}

	@Implementation
	protected static void fillRect(long pixmap, int x, int y, int width, int height, int color) {
		for (int j = y; j < y + height; j++) {
			for (int i = x; i < x + width; i++) {
				setPixel(pixmap, i, j, color);
			}
		}
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth,
			int dstHeight) {
		for (int j = 0; j < dstHeight; j++) {
			for (int i = 0; i < dstWidth; i++) {
				int color = getPixel(src, srcX + i * srcWidth / dstWidth, srcY + j * srcHeight / dstHeight);
				// Pixels with zero alpha are skipped and the rest copied unblended, whereas gdx2d
				// blends them or, with blending off, copies every pixel.
				if ((color & 0xff) != 0) {
					setPixel(dst, dstX + i, dstY + j, color);
				}
			}
		}
	}

	@Implementation
	protected static String getFailureReason() {
		return failure;
	}
}
